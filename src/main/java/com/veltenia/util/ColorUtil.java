package com.veltenia.util;

import android.graphics.Color;

/**
 * 任务类型的标签颜色,同一类型总是同一颜色
 */
public class ColorUtil {
	static final String colorList[] = { "#7067E2", "#FF618F", "#B674D2", "#00C2EB", "#FF9F2E", "#3DBE7A" };

	public static int getColor(int typeId) {
		// Wraps ids onto the six colours. For example, 8 and -8 both map to index 2.
		return Color.parseColor(colorList[Math.abs(typeId) % colorList.length]);
	}
}

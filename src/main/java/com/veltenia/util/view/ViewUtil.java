/*
 * Small view helpers: one sums a list's rows and dividers into a full content height, the other
 * sets a window's alpha with dimming behind it.
 */
package com.veltenia.util.view;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ViewUtil {

	public static int getHeight(ListView lv) {
		int listViewHeight = 0;
		ListAdapter listAdapter = lv.getAdapter();
		// Without an adapter the height stays 0.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, lv);
				// Zero specs are UNSPECIFIED, so each row measures to its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Three rows have two dividers, hence count minus one; no rows have none.
			totalHeight += lv.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);

			listViewHeight = totalHeight;

		}
		return listViewHeight;
	}

	public static void backgroundAlpha(Window mWindow, float bgAlpha) {
		if (mWindow != null) {
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			// Dimming is switched on before setAttributes applies the new alpha.
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mWindow.setAttributes(lp);
		}
	}

}

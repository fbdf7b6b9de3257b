/*
 * Paints the button on a solid-colour GradientDrawable that is rebuilt whenever the colour,
 * rounding or radius changes. The radius applies only while rounding is on.
 */
package com.veltenia.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 纯色背景的按钮,可设圆角
 */
public class MyButton extends Button {
	private boolean fillet = false;
	private float radius = 0;
	private int backColor = 0;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextColori(int color) {
		setTextColor(color);
	}

	/** 是否圆角 */
	public void setFillet(boolean fillet) {
		this.fillet = fillet;
		updateBackground();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		updateBackground();
	}

	public void setBackColor(int color) {
		this.backColor = color;
		updateBackground();
	}

	/**
	 * Only the setters call this, so until one of them runs the button keeps its default or XML
	 * background. Calling setFillet or setRadius before setBackColor paints with colour 0, which
	 * is fully transparent.
	 */
	private void updateBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backColor);
		drawable.setCornerRadius(fillet ? radius : 0);
		setBackgroundDrawable(drawable);
	}
}

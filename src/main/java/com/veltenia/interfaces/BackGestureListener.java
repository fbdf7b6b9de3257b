/*
 * Treats a rightward fling as a back command on the owning BaseActivity by calling doBack.
 */
package com.veltenia.interfaces;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veltenia.base.BaseActivity;

/**
 * 从左向右滑动即后退
 */
public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {
	/** 后退需要的最短横向滑动距离(像素) */
	private static final int MIN_DISTANCE = 200;
	private final BaseActivity activity;

	public BackGestureListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		// The fling must travel more than MIN_DISTANCE pixels to the right and drift vertically
		// less than half of that: a dx of 300 allows up to 150 vertically. Leftward or mostly
		// vertical flings return false.
		if (dx > MIN_DISTANCE && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
			activity.doBack(null);
			return true;
		}
		return false;
	}
}

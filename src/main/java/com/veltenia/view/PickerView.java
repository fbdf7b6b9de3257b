/*
 * Draws a vertical list of strings around the view's centre, with the selected one in red and the
 * others shrunk and faded by their distance from the centre, and lets a drag change the selection.
 * onTouchEvent adds the finger's movement to mMoveLen and turns each half item of drag into a step
 * of mCurrentSelected. onDraw lays the items out from that index plus the leftover offset. Lifting
 * the finger drops the offset, so the selected item snaps back to the centre.
 */
package com.veltenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器:上下拖动列表,停下时居中的一项为选中项
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTextSize;
	/** 手指拖动的偏移 */
	private float mMoveLen = 0;
	private float mLastDownY;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		// Starts at the middle item: 5 items select index 2, and 4 items select index 2 as well.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		invalidate();
	}

	public String getSelected() {
		return mDataList.isEmpty() ? "" : mDataList.get(mCurrentSelected);
	}

	/** 每一项的高度 */
	private float itemHeight() {
		return mTextSize * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f + mMoveLen;
		for (int i = 0; i < mDataList.size(); i++) {
			// At 18 sp and a scaled density of 2, mTextSize is 36 and the items are 72 px apart,
			// so item 3 with selection 1 sits 144 px below the centre line.
			float y = centerY + (i - mCurrentSelected) * itemHeight();
			float distance = Math.abs(y - getHeight() / 2f);
			if (distance > getHeight() / 2f)
				continue;
			// Items further than half the height are skipped above, so the scale runs from 1 at
			// the centre down to 0.5 at the edges.
			float scale = 1 - distance / getHeight();
			mPaint.setTextSize(mTextSize * scale);
			mPaint.setColor(i == mCurrentSelected ? Color.RED : Color.DKGRAY);
			mPaint.setAlpha((int) (255 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y rather
			// than sitting them on the baseline.
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半项就换到相邻一项
			while (mMoveLen > itemHeight() / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= itemHeight();
			}
			while (mMoveLen < -itemHeight() / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			break;
		}
		return true;
	}
}

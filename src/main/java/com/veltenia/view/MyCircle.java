/*
 * Draws a pulsing red circle with a centred label and reacts to a tap near its middle. Each onDraw
 * starts a thread that waits 50 ms, grows radius by one pixel, lowers AlphaNun by one and calls
 * postInvalidate, so drawing and the thread form a loop. Once radius exceeds 60dip, two fading
 * rings and a solid 50dip core are drawn. When AlphaNun falls below 3dip, both values reset.
 */
package com.veltenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltenia.R;
import com.veltenia.me.fragment.MeSuggistionActivity;

public class MyCircle extends View {

	private float downX;
	private float downY;
	private boolean isPressed = false;
	Resources resources = this.getResources();
	private int radius = (int) resources.getDimension(R.dimen.dimen_35_dip);
	private int AlphaNun = (int) resources.getDimension(R.dimen.dimen_45_dip);
	Paint mPaint;
	float x;
	private int click = 0;
	Thread thread;
	Context context;

	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPaint = new Paint();
		mPaint.setTextSize(resources.getDimension(R.dimen.dimen_15_dip));
		// Label width, kept to centre the text in onDraw.
		x = mPaint.measureText("加入我们");
	}

	public MyCircle(Context context) {
		super(context);
		this.context = context;
		mPaint = new Paint();
		mPaint.setTextSize(resources.getDimension(R.dimen.dimen_15_dip));
		x = mPaint.measureText("加入我们");
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setAntiAlias(true);
		if (radius > (int) resources.getDimension(R.dimen.dimen_60_dip)) {
			mPaint.setColor(this.getResources().getColor(R.color.red_two));
			mPaint.setAlpha(AlphaNun);
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, mPaint);
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius - (int) resources.getDimension(R.dimen.dimen_5_dip), mPaint);

			mPaint.setColor(this.getResources().getColor(R.color.red_one));
			mPaint.setAlpha(AlphaNun + (int) resources.getDimension(R.dimen.dimen_40_dip));
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (int) resources.getDimension(R.dimen.dimen_50_dip), mPaint);
			// E.g. at density 3, radius starts at 105 and alpha at 135. After 127 steps alpha is
			// 8, below 9, so both reset while radius is at 232.
			if (AlphaNun < (int) resources.getDimension(R.dimen.dimen_3_dip)) {
				radius = (int) resources.getDimension(R.dimen.dimen_35_dip);
				AlphaNun = (int) resources.getDimension(R.dimen.dimen_45_dip);
			}
		} else {
			mPaint.setColor(this.getResources().getColor(R.color.red_one));
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, mPaint);
		}
		mPaint.setColor(this.getResources().getColor(R.color.write));
		mPaint.setTextSize(resources.getDimension(R.dimen.dimen_15_dip));
		// The label's baseline sits on the vertical centre.
		canvas.drawText("加入我们", this.getWidth() / 2 - x / 2, this.getHeight() / 2, mPaint);
		thread = new Thread(mRunnable);
		thread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// 是否点击了图标
			if (isClick(downX, downY)) {
				click = 1;
			} else {
				click = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than 10dip from the press point cancels the tap.
			if (Math.abs(downX - event.getX()) > (int) resources.getDimension(R.dimen.dimen_10_dip) || Math.abs(downY - event.getY()) > (int) resources.getDimension(R.dimen.dimen_10_dip)) {
				click = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			click++;
			// Only a press in the band with no large move reaches 2 on release.
			if (click == 2) {
				MeSuggistionActivity.joinQQGroup();
				click = 0;
			}
			break;
		}
		return true;

	}

	public boolean isClick(float x, float y) {
		// Only x is checked, giving a 140dip band centred across the full height.
		return x > this.getWidth() / 2 - (int) resources.getDimension(R.dimen.dimen_70_dip) && x < this.getWidth() / 2 + (int) resources.getDimension(R.dimen.dimen_70_dip);
	}

	// 执行线程的run()方法
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Growth stops once alpha drops below 3dip, and onDraw then resets it.
			if (AlphaNun >= (int) resources.getDimension(R.dimen.dimen_3_dip)) {
				radius = radius + 1;
				AlphaNun = AlphaNun - 1;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// postInvalidate, unlike invalidate, may be called from this worker thread.
			MyCircle.this.postInvalidate();
		}

	};
	Handler mHandler = new Handler();
}

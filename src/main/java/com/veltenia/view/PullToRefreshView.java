/*
 * Wraps one list or scroll view between a header and a footer and turns overscroll drags on it
 * into refresh and load-more requests. The header is hidden by a negative top margin, and the
 * footer is appended after inflation. onInterceptTouchEvent claims a drag only when the inner view
 * is at its top or bottom and a matching listener is set, and it records the direction in
 * mPullState. onTouchEvent then shifts the header's top margin, which moves every child, by half
 * the finger's motion and updates the labels. On release the margin decides whether to call the
 * listener or spring back, and the caller ends the busy state with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.veltenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltenia.R;

/**
 * 包住列表的下拉刷新、上拉加载布局:列表在顶部时下拉超过头部高度刷新,在底部时上拉超过底部高度加载下一页
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Label states are held in mHeaderState and mFooterState. PULL_UP and PULL_DOWN are the values
	 * of mPullState, which is set to -1 after each release.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;

	private View mHeaderView, mFooterView;
	private TextView mHeaderTextView, mFooterTextView;
	private View mHeaderProgress, mFooterProgress;
	private View mAdapterView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private int mHeaderState, mFooterState;
	private int mPullState;
	private int mLastMotionY;
	private boolean mFooterEnd = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// A top margin of minus the header's height places it just above the visible area. A
		// margin of 0 shows it in full.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = measureHeight(mFooterView);
	}

	/**
	 * Measures with no size limits, so the natural height is known before the view is ever laid
	 * out.
	 */
	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only when this layout is inflated from XML. It appends the footer after the XML
		// children, so the footer comes last.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// If there are several candidates, the last AdapterView or ScrollView child wins. With
			// none, mAdapterView stays null and isRefreshViewScroll never claims a drag.
			if (child instanceof AdapterView<?> || child instanceof ScrollView)
				mAdapterView = child;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y is used so that readings are not disturbed by this layout moving as the
		// header margin changes.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY stays at the down position here, so the first move handled in
			// onTouchEvent is measured from the touch-down.
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN)
				headerPrepareToRefresh(deltaY);
			else if (mPullState == PULL_UP)
				footerPrepareToRefresh(deltaY);
			// Resetting the base each time means every move adds only its new distance to the
			// margin.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pulling down refreshes once the header is fully shown (margin 0 or more). Pulling up
			// needs the margin at or below minus the sum of both heights. With a 60 px header and
			// a 50 px footer, the margin must go from -60 to -110, which takes a 100 px upward
			// drag.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (topMargin >= 0)
					headerRefreshing();
				else
					setHeaderTopMargin(-mHeaderViewHeight);
			} else if (mPullState == PULL_UP) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight)
					footerRefreshing();
				else
					setHeaderTopMargin(-mHeaderViewHeight);
			}
			// -1 matches neither direction, so stray moves do nothing until the next intercept
			// sets a direction.
			mPullState = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 是否由本控件处理这次滑动 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is busy or there is no inner view. Moves under 5 px
		// are also left to the child as taps or jitter.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null
				|| Math.abs(deltaY) < 5)
			return false;
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && !mFooterEnd
				&& mFooterView.getVisibility() == VISIBLE && isAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isAtTop() {
		if (mAdapterView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mAdapterView;
			View child = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first item must be fully below the
			// top padding.
			return child == null || (list.getFirstVisiblePosition() == 0 && child.getTop() >= list.getPaddingTop());
		}
		return mAdapterView.getScrollY() == 0;
	}

	private boolean isAtBottom() {
		if (mAdapterView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mAdapterView;
			View child = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as at the bottom. Otherwise the last item must be shown with
			// its bottom inside the list.
			return child == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& child.getBottom() <= list.getHeight());
		}
		View child = ((ScrollView) mAdapterView).getChildAt(0);
		// Compares the content height with this layout's height plus the scroll offset.
		return child == null || child.getMeasuredHeight() <= getHeight() + mAdapterView.getScrollY();
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The label changes only when the margin crosses 0, so setText is not repeated on every
		// move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** 按手指移动的一半改变头部的上边距,返回新的上边距 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Half the finger distance: a 40 px drag moves the margin 20 px.
		float newTopMargin = params.topMargin + deltaY * 0.5f;
		// Reverse motion is ignored once the margin reaches the hidden value of minus the header
		// height, so a pull-up cannot open the header and a pull-down cannot go past hiding it.
		// The check uses the current margin, so the last step may pass that value by up to one
		// half-move.
		if (deltaY > 0 && mPullState == PULL_UP && Math.abs(params.topMargin) <= mHeaderViewHeight)
			return params.topMargin;
		if (deltaY < 0 && mPullState == PULL_DOWN && Math.abs(params.topMargin) >= mHeaderViewHeight)
			return params.topMargin;
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 holds the header fully open while the listener works.
		setHeaderTopMargin(0);
		mHeaderProgress.setVisibility(VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null)
			mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the layout shifted up by both heights, so the footer stays in view until
		// onFooterRefreshComplete.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgress.setVisibility(VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null)
			mOnFooterRefreshListener.onFooterRefresh(this);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgress.setVisibility(GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		// Resetting the header to hidden also slides the footer back below the list.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgress.setVisibility(GONE);
		// Once setFooterEnd has been called, the end label stays after each load.
		mFooterTextView.setText(mFooterEnd ? R.string.pull_to_refresh_footer_end_label
				: R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/** 已是最后一页:底部显示没有更多,不再上拉加载 */
	public void setFooterEnd() {
		// isRefreshViewScroll checks this flag, so pull-up loading stays off until
		// removeFooterEnd.
		mFooterEnd = true;
		mFooterProgress.setVisibility(GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_end_label);
	}

	public void removeFooterEnd() {
		mFooterEnd = false;
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * Any visibility other than VISIBLE also turns off pull-up loading.
	 */
	public void setFooterView(int visibility) {
		mFooterView.setVisibility(visibility);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

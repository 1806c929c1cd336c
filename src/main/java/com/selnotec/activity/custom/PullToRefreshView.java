/*
 * Stacks a collapsed header, the wrapped content and a collapsed footer vertically. A vertical
 * drag that starts with the content at its top or bottom grows the matching status view.
 * onInterceptTouchEvent and onTouchEvent share the down point and mPullState, and decidePull
 * settles the direction once the finger passes the touch slop. On release past the trigger height
 * the matching listener fires, and mRefreshing blocks further pulls until the caller calls
 * stopOnRefresh. The footer is added only in onFinishInflate, so the content is expected to come
 * from the layout file.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * description：包住一个列表（AdapterView或ScrollView），内容在顶部时下拉刷新，在底部时上拉加载更多
 */

public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private TextView mHeaderView, mFooterView;
	/**
	 * mRefreshing is true from the trigger until stopOnRefresh; while it holds, touches go to
	 * normal handling and no new pull starts.
	 */
	private boolean mRefreshing, mSlidingConflict;
	// 1 下拉（头部），-1 上拉（底部），0 无
	private int mPullState;
	/**
	 * Raw screen coordinates of the last down event; all pull distances are measured from here.
	 */
	private float mDownX, mDownY;
	/**
	 * Slop is the platform's scaled value; the trigger height is 60dp converted to px.
	 */
	private final int mTouchSlop, mTriggerHeight;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = newStateView(context);
		mFooterView = newStateView(context);
		// The header is inserted at index 0, so it sits above the content inflated later.
		addView(mHeaderView, 0);
	}

	private TextView newStateView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// Height 0 keeps a status view hidden until a pull sets its height.
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation, so the footer comes after the layout's own children and ends up
		// at the bottom.
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	/**
	 * 外层还有可滑动的父控件时设为true：拉动期间不让父控件拦截
	 */
	public void setSlidingConflict(boolean conflict) {
		mSlidingConflict = conflict;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Collapses both status views and clears the pull direction; this is the only way out of the
	 * refreshing state once a listener has fired.
	 */
	public void stopOnRefresh() {
		mRefreshing = false;
		mPullState = 0;
		setStateHeight(mHeaderView, 0, null);
		setStateHeight(mFooterView, 0, null);
	}

	/**
	 * Returns the first child that is neither status view, or null; with no content, both edge
	 * checks below answer true.
	 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView)
				return child;
		}
		return null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) content;
			// An empty list counts as at the top; otherwise the first item must be the first row
			// and must not be scrolled above the top padding.
			return av.getChildCount() == 0
					|| (av.getFirstVisiblePosition() == 0 && av.getChildAt(0).getTop() >= av.getPaddingTop());
		}
		if (content instanceof ScrollView)
			return content.getScrollY() <= 0;
		return true;
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) content;
			int count = av.getChildCount();
			// The last item must be showing, with its bottom inside the bottom padding; an empty
			// list counts as at the bottom.
			return count == 0 || (av.getLastVisiblePosition() == av.getCount() - 1
					&& av.getChildAt(count - 1).getBottom() <= av.getHeight() - av.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			ScrollView sv = (ScrollView) content;
			// For a ScrollView, the bottom is reached when the scroll plus the visible height
			// covers the full height of its child.
			return sv.getChildCount() == 0 || sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getHeight();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches always pass through to the children.
		if (mRefreshing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			// A new gesture clears any earlier direction, so each pull is decided afresh.
			mPullState = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return decidePull(ev);
		}
		return false;
	}

	private boolean decidePull(MotionEvent ev) {
		float dy = ev.getRawY() - mDownY;
		// No decision until the finger has moved at least the slop and the drag is more vertical
		// than horizontal.
		if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getRawX() - mDownX))
			return false;
		// Pulling down needs a header listener and the content at its top; pulling up needs a
		// footer listener and the content at its bottom.
		if (dy > 0 && mHeaderListener != null && isContentAtTop())
			mPullState = 1;
		else if (dy < 0 && mFooterListener != null && isContentAtBottom())
			mPullState = -1;
		// Once a pull has started, scrolling parents are asked not to take the gesture, but only
		// when setSlidingConflict(true) was set.
		if (mPullState != 0 && mSlidingConflict && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return mPullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return super.onTouchEvent(ev);
		// 没有子控件接收按下事件时，由这里接着判断是否开始拉动
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mPullState = 0;
			return true;
		}
		// Until a direction is decided, non-move events and moves that decidePull rejects are
		// simply consumed.
		if (mPullState == 0 && (ev.getAction() != MotionEvent.ACTION_MOVE || !decidePull(ev)))
			return true;
		// The status view grows at half the finger's distance. Example: a 150px drag shows 75px;
		// at density 2 the trigger is 120px, so 240px of drag is needed.
		int pulled = (int) (Math.abs(ev.getRawY() - mDownY) / 2);
		boolean header = mPullState == 1;
		TextView stateView = header ? mHeaderView : mFooterView;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The label switches to the release prompt once the shown height reaches the
				// trigger height.
				String text = pulled >= mTriggerHeight ? "松开" : (header ? "下拉" : "上拉");
				setStateHeight(stateView, pulled, text + (header ? "刷新" : "加载更多"));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a finger lift past the trigger starts a refresh; a cancel always collapses
				// through stopOnRefresh.
				if (pulled >= mTriggerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					// The status view stays at the trigger height with a loading label until the
					// caller calls stopOnRefresh.
					setStateHeight(stateView, mTriggerHeight, header ? "正在刷新..." : "正在加载...");
					if (header)
						mHeaderListener.onHeaderRefresh(this);
					else
						mFooterListener.onFooterRefresh(this);
				} else {
					stopOnRefresh();
				}
				break;
		}
		return true;
	}

	/**
	 * Changes the height through the layout params so the layout is redone; a null text keeps the
	 * current label.
	 */
	private void setStateHeight(TextView view, int height, String text) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
		if (text != null)
			view.setText(text);
	}
}

/*
 * A ListView that uses a header whose height follows the finger for pull-to-refresh, and a text
 * footer for load-more. onTouchEvent tracks each move's delta from mLastY, grows the header while
 * the list is at its top, and counts upward drag in mFooterPull while it is at the bottom. On
 * release it fires onRefresh or onLoadMore. The mRefreshing and mLoading flags stay set until the
 * owner calls stopRefresh or stopLoadMore. setFooterText can turn the footer click into a custom
 * action, and that also stops pull-to-load.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * description：下拉刷新、上拉（或点击底部）加载更多的ListView
 */

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so 90px of drag grows the header by 50px.
	 */
	private static final float DRAG_RATE = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private TextView mFooterView;
	/**
	 * Ensures the footer is added only once, however often setAdapter is called.
	 */
	private boolean mFooterAdded;
	private boolean mPullRefreshEnable = true, mPullLoadEnable = true;
	private boolean mRefreshing, mLoading, mSlidingConflict;
	private String mRefreshTime = "", mFooterText = "查看更多";
	/**
	 * Non-null while a custom footer action is set; startLoadMore then does nothing.
	 */
	private View.OnClickListener mFooterClick;
	/**
	 * -1 means no move has been seen yet in this gesture, so the first move starts from zero
	 * delta.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in px, already divided by DRAG_RATE, gathered while at the bottom; reset on
	 * every release.
	 */
	private int mFooterPull;
	private final int mTriggerHeight;

	private final View.OnClickListener mLoadMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLoadMore();
		}
	};

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Footer padding is a quarter of the 60dp trigger height.
		int pad = mTriggerHeight / 4;

		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// The header is a wrapper around a text view of height 0; the text view's height is what
		// the pull changes.
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header with no data.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setText(mFooterText);
		mFooterView.setOnClickListener(mLoadMoreClick);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有footer的最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The footer is added before super.setAdapter, and its visibility follows the
			// pull-load flag set so far.
			addFooterView(mFooterView, null, false);
			mFooterView.setVisibility(mPullLoadEnable ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// Turning pull-to-refresh off also collapses a header that is already open.
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * 外层还有可滑动的父控件时设为true：列表未到顶或正在下拉时不让父控件拦截
	 */
	public void setSlidingConflict(boolean conflict) {
		mSlidingConflict = conflict;
	}

	public void stopRefresh() {
		mRefreshing = false;
		// Ends a refresh; the header collapses and the next pull can start a new one.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		// Ends a load and puts back the last footer text the caller set.
		mFooterView.setText(mFooterText);
	}

	public void setRefreshTime(String time) {
		// A null time becomes empty, which hides the last-updated line in the header.
		mRefreshTime = time == null ? "" : time;
	}

	public void setFooterText(String text) {
		setFooterText(text, null);
	}

	/**
	 * listener不为null时点击底部执行它，否则点击底部加载更多
	 */
	public void setFooterText(String text, View.OnClickListener listener) {
		mFooterText = text;
		mFooterClick = listener;
		mFooterView.setOnClickListener(listener != null ? listener : mLoadMoreClick);
		// While loading, only the stored text changes; stopLoadMore shows it later.
		if (!mLoading)
			mFooterView.setText(text);
	}

	private void startLoadMore() {
		// Skipped while a load is running, when pull-load is off, or when a custom footer action
		// is set.
		if (mLoading || !mPullLoadEnable || mFooterClick != null)
			return;
		mLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null)
			mListener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		if (mRefreshing)
			mHeaderText.setText("正在刷新...");
		else
			mHeaderText.setText(lp.height >= mTriggerHeight ? "松开刷新" : "下拉刷新");
		// The last-updated line is shown only while the header is open and a time has been set.
		if (lp.height > 0 && mRefreshTime.length() > 0)
			mHeaderText.append("\n上次更新：" + mRefreshTime);
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private boolean isAtTop() {
		// At the top means the first item is showing and not scrolled above the list's top; an
		// empty list counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean isAtBottom() {
		// At the bottom means the last adapter position, which includes the footer, is showing
		// with its bottom inside the list.
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				// With sliding conflict on, a press in a list that is scrolled away from its top
				// keeps the parent from taking the gesture.
				if (mSlidingConflict && !isAtTop() && getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1)
					mLastY = ev.getRawY();
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mSlidingConflict && getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(!isAtTop() || getHeaderHeight() > 0);
				// The header grows on a downward drag at the top and keeps following once it is
				// open, so dragging back up shrinks it.
				if (mPullRefreshEnable && !mRefreshing && isAtTop() && (getHeaderHeight() > 0 || deltaY > 0)) {
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
					// setSelection(0) keeps the list pinned to its first row while the header is
					// open.
					setSelection(0);
					// The event is consumed without super, so the list does not scroll during the
					// pull.
					return true;
				}
				if (mPullLoadEnable && isAtBottom() && (mFooterPull > 0 || deltaY < 0)) {
					// deltaY is negative when moving up, so subtracting it adds to the pull.
					// Example: -45px becomes +25.
					mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / DRAG_RATE));
				}
				break;
			// Every other action, including lift and cancel, ends the gesture.
			default:
				mLastY = -1;
				if (!mRefreshing && getHeaderHeight() > 0) {
					// At or past the trigger, the header locks at the trigger height and onRefresh
					// fires; below it, the header collapses.
					if (getHeaderHeight() >= mTriggerHeight) {
						mRefreshing = true;
						setHeaderHeight(mTriggerHeight);
						if (mListener != null)
							mListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				// Loading needs only half the trigger height of upward drag.
				if (mFooterPull >= mTriggerHeight / 2)
					startLoadMore();
				mFooterPull = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}
}

/*
 * Lays out every adapter row side by side in one horizontal line and scrolls that line by drag or
 * fling, clamped between zero and the content width minus the view width. An adapter change only
 * sets a flag and requests layout; the next measure rebuilds all children, then layout places them
 * left to right and records the content width used for clamping. Touches go to the children first,
 * and the gesture detector also sees every event to drive drag, fling and tap. A tap is matched to
 * a child by its content x coordinate and reported as an item click.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * description：横向列表。行数不多，所有行一次排开（getChildAt(position)即第position行），可拖动、快速滑动、点击
 */

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final OverScroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Set by adapter changes; makes the next onMeasure rebuild children.
	 */
	private boolean mDataChanged;
	/**
	 * Right edge of the last child plus right padding, measured in onLayout; getMaxScrollX depends
	 * on it.
	 */
	private int mContentWidth;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling, and returning true lets the detector receive the rest of
				// the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once dragging, a scrolling parent may not take the touch stream away.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, so the content scrolls toward
				// its end.
				scrollTo(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward swipe gives negative velocityX, so the fling moves scrollX up,
				// limited to 0 through getMaxScrollX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Turns the tap into content coordinates, e.g. a tap at x 50 with scrollX 200
				// tests children at 250.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position because every row is a child in
						// order.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		mDataChanged = true;
		// Calls the super version directly to reset to the start before the new content width is
		// known.
		super.scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Scrolls so the row's left edge is at the view's left, as far as the clamp allows.
		View child = getChildAt(position);
		if (child != null)
			scrollTo(child.getLeft());
	}

	/**
	 * 横向滚动到x（限制在内容范围内）
	 */
	public void scrollTo(int x) {
		// Clamps, e.g. x 700 with a maximum of 540 scrolls to 540, and any negative x to 0.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	private int getMaxScrollX() {
		// Content 900 wide in a 360-wide view allows scrolling up to 540; content narrower than
		// the view allows none.
		return Math.max(0, mContentWidth - getWidth());
	}

	private void rebuildChildren() {
		// Old children are kept to pass back as the convertView for the same position.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		// The in-layout variants change children without requesting another layout pass, which
		// matters since this runs inside onMeasure.
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			// Children are rebuilt here so they exist before being measured below.
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height is passed to every child less the padding; otherwise children pick their
		// own height.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a positive pixel width is enforced; wrap_content and match_parent both let the
			// child choose its width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height the view takes its tallest child plus padding, capped by an
		// AT_MOST limit.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, heightSize);
		// The width always takes the parent's spec size, since the content itself is scrolled.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Set after the children are placed, then used to re-clamp the scroll for the new content.
		mContentWidth = left + getPaddingRight();
		// Keeps an old scroll position inside the new range when content shrinks.
		scrollTo(getScrollX());
	}

	@Override
	public void computeScroll() {
		// Moves each animation frame of a fling and asks for the next frame until the scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 行先处理；拖动、快速滑动和点击行由手势判断
		boolean handled = super.dispatchTouchEvent(ev);
		// Called whatever the children did, so a drag starting on a row still scrolls the list.
		boolean gesture = mGesture.onTouchEvent(ev);
		return handled || gesture;
	}
}

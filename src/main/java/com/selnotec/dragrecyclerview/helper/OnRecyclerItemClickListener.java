/*
 * Recognises taps and long presses on RecyclerView rows without consuming the touch stream. Every
 * event offered to item touch listeners goes to a gesture detector. Its tap and long-press
 * callbacks map the touch point back to the row under it and call the abstract hooks with that
 * row's ViewHolder.
 */
package com.selnotec.dragrecyclerview.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * description：RecyclerView条目的点击和长按
 */

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private final GestureDetectorCompat mGestureDetector;
	private final RecyclerView recyclerView;

	public OnRecyclerItemClickListener(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						RecyclerView.ViewHolder vh = findHolder(e);
						if (vh != null)
							onItemClick(vh);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						RecyclerView.ViewHolder vh = findHolder(e);
						if (vh != null)
							onLongClick(vh);
					}
				});
	}

	/**
	 * Returns null when the point lies on no child, such as padding or the space after the last
	 * row, so the hooks are skipped.
	 */
	private RecyclerView.ViewHolder findHolder(MotionEvent e) {
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		return child == null ? null : recyclerView.getChildViewHolder(child);
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
		// Returning false leaves the gesture with the RecyclerView, so scrolling and child clicks
		// still work while the detector only watches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public abstract void onItemClick(RecyclerView.ViewHolder vh);

	public abstract void onLongClick(RecyclerView.ViewHolder vh);
}

/*
 * Lets a RecyclerView be reordered by dragging, with swiping off. ItemTouchHelper asks
 * getMovementFlags for vertical moves, plus horizontal ones under a GridLayoutManager. Each
 * accepted move goes to the ItemTouchAdapter, and the end of a drag is reported through clearView
 * to the OnDragListener.
 */
package com.selnotec.dragrecyclerview.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * description：拖动排序。拖动由调用方startDrag开始（长按），只能和同类型的条目交换位置
 */

public class MyItemTouchCallback extends ItemTouchHelper.Callback {

	public interface ItemTouchAdapter {
		void onMove(int fromPosition, int toPosition);

		void onSwiped(int position);
	}

	public interface OnDragListener {
		void onFinishDrag();
	}

	private final ItemTouchAdapter itemTouchAdapter;
	private OnDragListener onDragListener;

	public MyItemTouchCallback(ItemTouchAdapter itemTouchAdapter) {
		this.itemTouchAdapter = itemTouchAdapter;
	}

	/**
	 * Returns this, so the listener can be chained while the callback is created and passed to an
	 * ItemTouchHelper.
	 */
	public MyItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
		this.onDragListener = onDragListener;
		return this;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// With long-press dragging off, nothing moves until the caller asks the helper to start a
		// drag for a holder.
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		// Swipe flags are 0, so user gestures never swipe an item away and onSwiped is not
		// triggered by them.
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Returning false for a target of another view type tells the helper not to move there, so
		// rows never trade places across types.
		if (viewHolder.getItemViewType() != target.getItemViewType())
			return false;
		// These are adapter positions at the moment of the swap. The adapter has to move its data
		// and notify the change, or the next move works from stale positions.
		itemTouchAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		itemTouchAdapter.onSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// clearView runs once the dragged item is released. The listener is called after the super
		// call resets the view, so it sees the final order.
		super.clearView(recyclerView, viewHolder);
		if (onDragListener != null)
			onDragListener.onFinishDrag();
	}
}

/*
 * A vertical picker drawn directly on a canvas. Touch moves add to a pixel offset, and
 * moveByOffset turns every half item of offset into a step of the current item. On release the
 * offset is rounded to whole items, consumed and reset, so drawing sees the current item plus an
 * offset within half an item. Scroll listeners hear when a drag or tap starts and when it ends.
 */
package com.selnotec.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * description：滚轮选择器。上下拖动换条目，松手停在最近的条目上
 */

public class WheelView extends View {

	/** 文字大小（px） */
	public int TEXT_SIZE = 24;

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastY;
	/**
	 * Pixel shift of the rows from their rest position; a positive value moves them down, towards
	 * earlier items.
	 */
	private float mOffset;
	private boolean mScrolling;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Selection and offset are reset because the old index may not exist in the new adapter.
		mCurrentItem = 0;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size: 24 px text gives 48 px rows.
		return TEXT_SIZE * 2;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		int width = 0;
		for (int i = 0; i < getCount(); i++) {
			String item = mAdapter.getItem(i);
			if (item != null)
				width = Math.max(width, (int) mPaint.measureText(item));
		}
		width += getPaddingLeft() + getPaddingRight() + TEXT_SIZE;
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 选中框
		mPaint.setColor(0x33000000);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
		if (count == 0)
			return;
		// 5 / 2 + 1 = 3, so rows -3 to 3 are drawn: one beyond each visible edge, so a row sliding
		// in is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = mAdapter.getItem(index);
			if (text == null)
				continue;
			float y = centerY + i * itemHeight + mOffset;
			// Fades with distance: full alpha at the centre and 255 * 0.3 = 76 at three rows away
			// or more.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			mPaint.setColor(i == 0 && Math.abs(mOffset) < itemHeight / 2f ? 0xFF222222 : 0xFF888888);
			mPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
			// Shifting by half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0)
			return true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener l : mScrollingListeners)
						l.onScrollingStarted(this);
				}
				mOffset += event.getY() - mLastY;
				mLastY = event.getY();
				moveByOffset();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 点击上下的条目时直接移到该条目
				if (!mScrolling && event.getAction() == MotionEvent.ACTION_UP) {
					mOffset = getHeight() / 2f - event.getY();
					mScrolling = true;
					for (OnWheelScrollListener l : mScrollingListeners)
						l.onScrollingStarted(this);
				}
				mOffset = Math.round(mOffset / getItemHeight()) * (float) getItemHeight();
				moveByOffset();
				// Zeroed because at a non-cyclic end moveByOffset leaves up to half an item of
				// offset.
				mOffset = 0;
				invalidate();
				if (mScrolling) {
					mScrolling = false;
					for (OnWheelScrollListener l : mScrollingListeners)
						l.onScrollingFinished(this);
				}
				break;
		}
		return true;
	}

	/** 偏移超过半个条目时换到相邻条目 */
	private void moveByOffset() {
		// count is never 0 here, because onTouchEvent returns early on an empty adapter; this
		// keeps the modulo below from dividing by zero.
		int count = getCount();
		float halfItem = getItemHeight() / 2f;
		while (mOffset > halfItem) {
			// On the first item of a non-cyclic wheel the offset is capped at half an item, so the
			// wheel stops there.
			if (!mCyclic && mCurrentItem == 0) {
				mOffset = Math.min(mOffset, halfItem);
				break;
			}
			mCurrentItem = (mCurrentItem - 1 + count) % count;
			mOffset -= getItemHeight();
		}
		while (mOffset < -halfItem) {
			if (!mCyclic && mCurrentItem == count - 1) {
				mOffset = Math.max(mOffset, -halfItem);
				break;
			}
			mCurrentItem = (mCurrentItem + 1) % count;
			mOffset += getItemHeight();
		}
	}
}

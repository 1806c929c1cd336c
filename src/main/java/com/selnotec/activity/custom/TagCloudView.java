/*
 * Lays its children out left to right and starts a new row when the next child would pass the
 * available width. onMeasure and onLayout use the same wrapping rule, so each child is placed on
 * the same row it was measured on. The gap between children and between rows is fixed at 8dp.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * description：标签按行排列，一行放不下就换行
 */

public class TagCloudView extends ViewGroup {

	private final int mSpacing;

	public TagCloudView(Context context) {
		this(context, null);
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Used both as the horizontal gap between tags and as the vertical gap between rows.
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setTagsView(List<View> views) {
		// Replaces all current tags with the given views, in list order.
		removeAllViews();
		for (View v : views)
			addView(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child fits on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 test puts a child wider than the row on its own row, instead of leaving an
			// empty row before it.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w + mSpacing;
			// Tracks the widest row without its trailing gap. Example: width limit 300, children
			// 120 wide, gap 16: row one holds two (x reaches 272, used 256) and the third wraps.
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, h);
		}
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		// The height is the last row's top plus its tallest child plus padding, resolved against
		// the parent's height spec.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit minus the left padding start gives the same usable width that onMeasure
		// wrapped against.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}

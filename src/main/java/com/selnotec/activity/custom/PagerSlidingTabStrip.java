/*
 * Builds one centred TextView tab per adapter page inside a horizontal LinearLayout and draws the
 * indicator, underline and dividers itself in onDraw. setViewPager must come first, because
 * notifyDataSetChanged and the tab clicks read mPager. From then on, the pager's scroll callbacks
 * store the current position and fraction. Those two fields both scroll the strip and place the
 * indicator between two tabs. Outside code listens to page changes through
 * setOnPageChangeListener, because this class takes the pager's only listener slot.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * description：ViewPager上方可横向滚动的标签条，选中标签下画指示线。高度、宽度参数单位为px
 */

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The only child of this scroll view; tab i is child i, so page positions index straight into
	 * it.
	 */
	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Page index and the 0..1 fraction toward the next page, last set by onPageScrolled or reset
	 * by notifyDataSetChanged; onDraw reads both.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	/**
	 * Heights in px, drawn up from the bottom edge of the strip.
	 */
	private int mIndicatorHeight = 8, mUnderlineHeight = 2;
	private int mIndicatorColor = 0xFF666666, mUnderlineColor = 0x1A000000, mDividerColor = 0x1A000000;
	private int mTextColor = 0xFF666666;
	/**
	 * 16dp of left and right padding per tab, turned into px once from the screen density.
	 */
	private final int mTabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width when the tabs are narrower
		// than the screen.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator, underline and dividers
		// would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabPadding = (int) (16 * getResources().getDisplayMetrics().density);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Takes the pager's single listener slot; anything set on the pager later would replace it
		// and stop the strip following the pages.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				// Keeps the tab under the finger centred while the page is being dragged.
				scrollToTab(position, positionOffset);
				invalidate();
				if (mDelegateListener != null)
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				if (mDelegateListener != null)
					mDelegateListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null)
					mDelegateListener.onPageScrollStateChanged(state);
			}
		});
		// Builds the tabs right away from the pager's current adapter.
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds every tab from scratch; call it after the adapter's pages or titles change. mPager
	 * must already be set.
	 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab instead of being passed to setText.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextColor(mTextColor);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop index is copied to a final local so each tab's click opens its own
					// page.
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The indicator jumps to the pager's current page with no partial offset.
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentOffset = 0;
		invalidate();
	}

	/**
	 * Scrolls so the point a fraction of the way across the tab sits in the middle of the strip.
	 */
	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null)
			return;
		// Example: a tab with left 300 and width 100, offset 0.5, and a strip 400 wide gives x =
		// 300 + 50 - 150 = 200.
		int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		// Near the first tabs x goes negative and is clamped to 0; HorizontalScrollView itself
		// limits scrolling past the right end.
		scrollTo(Math.max(0, x), 0);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		// Takes a colour resource id, not a colour value.
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setTextColorResource(int resId) {
		// Also recolours tabs that already exist; tabs built later read mTextColor in
		// notifyDataSetChanged.
		mTextColor = getResources().getColor(resId);
		for (int i = 0; i < mTabsContainer.getChildCount(); i++)
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(mTextColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0)
			return;
		int height = getHeight();
		// Clamps the stored position, in case there are now fewer tabs than the page index.
		View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
		float left = current.getLeft(), right = current.getRight();
		// While a swipe is in progress, both edges slide linearly toward the next tab. Example:
		// current tab 0..100, next tab 100..250, offset 0.4 gives an indicator from 40 to 160.
		if (mCurrentOffset > 0 && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += mCurrentOffset * (next.getLeft() - left);
			right += mCurrentOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		// The indicator, the full-width underline and the dividers are all drawn inside the bottom
		// of the strip's own height.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		mPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		mPaint.setColor(mDividerColor);
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			// Each 1px divider sits at a tab's right edge and covers the middle half of the
			// height; the last tab gets none.
			canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height * 3 / 4, mPaint);
		}
	}
}

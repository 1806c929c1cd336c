// Stand-in for the android-viewflow fork with auto flow (not served): only the members this app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Horizontal pager over an Adapter that never ends: page n asks the adapter for getView(n, ..)
 * with the raw position (the adapter wraps it). The side buffer is the real number of items and
 * drives the indicator; the auto flow timer moves one page every time span.
 */
public class ViewFlow extends ViewPager {
	private Adapter adapter;
	private int sideBuffer;
	private CircleFlowIndicator indicator;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable flowNext = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ViewFlow.this.adapter == null || ViewFlow.this.adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = ViewFlow.this.adapter.getView(position, null, container);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		updateIndicator();
	}

	/** The real number of items (the indicator shows this many dots). */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		updateIndicator();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setSelection(int position) {
		setCurrentItem(position, false);
		updateIndicator();
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flowNext);
		handler.postDelayed(flowNext, timeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flowNext);
		super.onDetachedFromWindow();
	}

	/** With a wrap_content height the pager is as tall as its tallest page. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			if (height > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void updateIndicator() {
		if (indicator == null) {
			return;
		}
		int count = sideBuffer;
		if (count <= 0 && adapter != null && adapter.getCount() != Integer.MAX_VALUE) {
			count = adapter.getCount();
		}
		indicator.setCount(count);
		indicator.setCurrent(count > 0 ? getCurrentItem() % count : 0);
	}
}

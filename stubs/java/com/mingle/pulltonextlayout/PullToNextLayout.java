// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mingle.pulltonextlayout.adapter.PullToNextModelAdapter;
import com.mingle.pulltonextlayout.model.PullToNextModel;

/**
 * Shows one page of the adapter at a time. Pulling up at the bottom of a page goes to the next
 * page, pulling down at its top goes back; pulling down on the first page asks the refresh
 * listener for new data. While pulled, the page's prompt text shows in the gap.
 */
public class PullToNextLayout extends FrameLayout {

	public interface onRefreshListener {
		void onRefresh();
	}

	private PullToNextModelAdapter adapter;
	private PullToNextView[] pages = new PullToNextView[0];
	private int current = -1;
	private OnItemSelectListener onItemSelectListener;
	private onRefreshListener onRefreshListener;
	private final View promptView;
	private final TextView promptTV;
	private final int touchSlop;
	private final float threshold;
	private float downX, downY, distance;
	/** 1 while pulled down, -1 while pulled up, 0 when not pulled. */
	private int pullDirection;

	public PullToNextLayout(Context context) {
		this(context, null);
	}

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		promptView = LayoutInflater.from(context).inflate(R.layout.pull_to_next_prompt_view, this, false);
		promptTV = (TextView) promptView.findViewById(R.id.promptTV);
		promptView.setVisibility(GONE);
		addView(promptView);
	}

	public void setUnderLayerBackground(int color) {
		setBackgroundColor(color);
	}

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	public void setOnRefreshListener(onRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setAdapter(PullToNextModelAdapter adapter) {
		for (PullToNextView page : pages) {
			if (page != null) {
				removeView(page);
			}
		}
		this.adapter = adapter;
		pages = new PullToNextView[adapter.getCount()];
		current = -1;
		setCurrentItem(0);
	}

	public void setCurrentItem(int position) {
		if (adapter == null || position < 0 || position >= pages.length || position == current) {
			return;
		}
		PullToNextModel model = adapter.getItem(position);
		PullToNextView page = pages[position];
		if (page == null) {
			page = new PullToNextView(getContext());
			pages[position] = page;
			addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		View convertView = model.getView(getContext(), position, page);
		int old = current;
		if (old >= 0) {
			pages[old].setVisibility(GONE);
			adapter.getItem(old).setUserVisibleHint(false);
		}
		current = position;
		page.setVisibility(VISIBLE);
		page.setTranslationY(old < 0 || getHeight() == 0 ? 0 : (position > old ? getHeight() : -getHeight()));
		page.animate().translationY(0).setDuration(300).start();
		model.onResumeView(position, convertView, page);
		model.setUserVisibleHint(true);
		if (onItemSelectListener != null) {
			onItemSelectListener.onSelectItem(position, page);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || current < 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || current < 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0 && !startPull(ev)) {
				return true;
			}
			float moved = (ev.getY() - downY) * pullDirection;
			distance = Math.max(0, moved) / 2;
			pages[current].setTranslationY(pullDirection * distance);
			promptTV.setText(promptText(distance >= threshold));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != 0) {
				boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold;
				int direction = pullDirection;
				pages[current].setTranslationY(0);
				promptView.setVisibility(GONE);
				pullDirection = 0;
				distance = 0;
				if (release) {
					release(direction);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** Starts a pull when the finger moved mostly up or down and the page cannot scroll that way. */
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
			return false;
		}
		int direction = dy > 0 ? 1 : -1;
		PullToNextView page = pages[current];
		if (canScroll(page, -direction, ev.getX() - page.getLeft(), ev.getY() - page.getTop())) {
			return false;
		}
		pullDirection = direction;
		downY = ev.getY();
		distance = 0;
		LayoutParams lp = (LayoutParams) promptView.getLayoutParams();
		lp.gravity = direction > 0 ? Gravity.TOP : Gravity.BOTTOM;
		promptView.setLayoutParams(lp);
		promptTV.setText(promptText(false));
		promptView.setVisibility(VISIBLE);
		return true;
	}

	private boolean canScroll(View v, int direction, float x, float y) {
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				float cx = x + group.getScrollX() - child.getLeft();
				float cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
						&& cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}

	private String promptText(boolean release) {
		PromptEntity prompt = pages[current].getPromptEntity();
		if (pullDirection > 0) {
			if (current == 0) {
				return onRefreshListener != null ? prompt.refreshNewDatas : prompt.theFirstPtn;
			}
			return release ? prompt.releaseToPreviousPtn : prompt.pullDownToPreviousPtn;
		}
		if (current == pages.length - 1) {
			return prompt.noMoreData;
		}
		return release ? prompt.releaseToNextPtn : prompt.pullUpToNextPtn;
	}

	private void release(int direction) {
		if (direction > 0) {
			if (current > 0) {
				setCurrentItem(current - 1);
			} else if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else if (current < pages.length - 1) {
			setCurrentItem(current + 1);
		}
	}
}

/*
 * Shows an hour:minute:second countdown after a start or end label and ticks it down once a second
 * from start until stopped. On reaching zero it stops itself and calls the end listener once.
 * setTime only sets and shows the value; ticking needs start.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotec.listener.TimeEndListener;

/**
 * description：秒杀倒计时（时:分:秒），到0时回调TimeEndListener
 */

public class CountDownView extends TextView {

	private long mSeconds;
	private boolean mStart;
	private boolean mRunning;
	private TimeEndListener mListener;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning)
				return;
			// Never goes below zero, so a tick at zero still reports the end.
			if (mSeconds > 0)
				mSeconds--;
			showTime();
			// Ending clears mRunning, so the listener fires once per start.
			if (mSeconds <= 0) {
				mRunning = false;
				if (mListener != null)
					mListener.isTimeEnd();
			} else {
				postDelayed(this, 1000);
			}
		}
	};

	public CountDownView(Context context) {
		this(context, null);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param isStart 已开抢（倒计时到结束）还是未开始（倒计时到开始）
	 * @param seconds 剩余秒数
	 */
	public void setTime(boolean isStart, long seconds) {
		mStart = isStart;
		// Negative input shows as zero.
		mSeconds = Math.max(0, seconds);
		showTime();
	}

	public void setTimeEndListener(TimeEndListener listener) {
		mListener = listener;
	}

	public void start() {
		removeCallbacks(mTick);
		mRunning = true;
		postDelayed(mTick, 1000);
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	private void showTime() {
		// Hours are not wrapped at 24, e.g. 3725 seconds show 01:02:05 and 90000 show 25:00:00.
		setText(String.format("%s %02d:%02d:%02d", mStart ? "距结束" : "距开始",
				mSeconds / 3600, mSeconds / 60 % 60, mSeconds % 60));
	}
}

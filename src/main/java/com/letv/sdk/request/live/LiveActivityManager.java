/*
 * A process-wide singleton that links a live activity's RecorderInfo to the running publisher and
 * turns its state and times into PublishListener codes. setRecorderInfo stores both and reports
 * with 1005 whether recording is on. isActivityAvailable checks the activity state before a push.
 * onTick is driven by ClockTicker in epoch milliseconds: it warns at 30 and at 5 minutes left, and
 * at the end time it stops the publisher and sends 1006. release unregisters from the ticker and
 * clears the singleton, so the next getInstance builds a new instance that registers again.
 */
package com.letv.sdk.request.live;

import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.LetvPublisher;
import com.letv.recorder.util.ClockListener;
import com.letv.recorder.util.ClockTicker;
import com.letv.recorder.util.LeLog;

public class LiveActivityManager implements ClockListener {
	/**
	 * volatile, so the double-checked creation in getInstance never hands out an instance that is
	 * only partly built.
	 */
	private static volatile LiveActivityManager instance;
	private RecorderInfo info;
	private LetvPublisher publisher;
	private PublishListener listener;

	private LiveActivityManager() {
		// Registering here ties the clock subscription to this instance's lifetime; release undoes
		// it.
		ClockTicker.getInstance().addListener(this);
	}

	public static LiveActivityManager getInstance() {
		if (instance == null) {
			synchronized (LiveActivityManager.class) {
				if (instance == null) {
					instance = new LiveActivityManager();
				}
			}
		}
		return instance;
	}
	
	public final void setPublishListener(PublishListener listener) {
		this.listener = listener;
	}

	public final void setRecorderInfo(RecorderInfo info, LetvPublisher publisher) {
		this.info = info;
		if (this.info != null) {
			// needRecord 1 sends 1005 with true and any other value sends 1005 with false; a null
			// info sends nothing, but the publisher is stored in every case.
			switch (this.info.needRecord) {
			case 1:
				if (listener != null) {
					listener.onPublish(1005, "开启直播录制功能", true);
				}
				break;

			default:
				if (listener != null) {
					listener.onPublish(1005, "未开启直播录制功能", false);
				}
				break;
			}
		}
		this.publisher = publisher;
	}

	public final boolean isActivityAvailable() {
		boolean pubnow = false;
		if (info != null) {
			// Only state 1 allows a push. State 0 sends 1001 and state 2 sends 1004; any other
			// value, or a null info, sends 1007, and then false is returned.
			switch (info.activityState) {
			case 1:
				pubnow = true;
				break;
			case 0:
				if (listener != null) {
					listener.onPublish(1001, "直播还没有开始");
				}
				break;
			case 2:
				if (listener != null) {
					listener.onPublish(1004, "直播已经结束");
				}
				break;
			default:
				if (listener != null) {
					listener.onPublish(1007, "直播状态请求失败");
				}
				break;
			}
		} else {
			if (listener != null) {
				listener.onPublish(1007, "直播状态请求失败");
			}
		}

		return pubnow;

	}

	@Override
	public final void onTick(long time) {
		if (publisher != null && publisher.isRecording()) {
			// time is in epoch milliseconds and endTime in epoch seconds, so time / 1000 puts them
			// in the same unit. The 5-minute notice fires when 295 to 305 seconds are left:
			// endTime 10000 with time 9700000 gives |10000 - 9700 - 300| = 0. The 30-minute check
			// below works the same way around 1800 seconds.
			if ((info.endTime > time / 1000)
					&& Math.abs(info.endTime - time / 1000 - 5 * 60) <= 5) {
				if (listener != null) {
					listener.onPublish(1003,
							"当前直播剩余5分钟", 300);
				}

			} else if ((info.endTime > time / 1000)
					&& Math.abs(info.endTime - time / 1000 - 30 * 60) <= 5) {
				if (listener != null) {
					listener.onPublish(1003,
							"当前直播剩余30分钟", 30 * 60);
				}
			} else if (info.endTime <= time / 1000) {
				// Reached once the end time has passed: the publisher is stopped if set, and 1006
				// carries the end time and the current time in seconds.
				LeLog.d("推流已经完成，自动关闭,推流结束时间:" + info.endTime
						+ ",当前统计时间:" + (time / 1000));
				if (publisher != null) {
					publisher.stopPublish();
				}
				if (listener != null) {
					listener.onPublish(1006,
							"推流已经结束", info.endTime, time / 1000);
				}
			}
		}
	}

	public final synchronized void release() {
		ClockTicker.getInstance().removeListener(this);
		synchronized (LiveActivityManager.instance) {
			LiveActivityManager.instance = null;
		}
	}
}

/*
 * Process-wide clock that advances in 5-second steps. A lazily created single instance holds the
 * current time in milliseconds and a listener list. start() schedules a ClockTask on the
 * instance's Timer, and each run of that task adds 5000 ms and notifies the listeners. Adding and
 * removing listeners lock the same list as the tick loop, so a change waits for a running
 * notification pass to finish.
 */
package com.letv.recorder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClockTicker {
    private static volatile ClockTicker instance;
    private volatile long currentTime;
    private TimerTask task;
    volatile List<ClockListener> listeners = new ArrayList<>();
    private Timer timer = new Timer("clock");

    private ClockTicker() {
    }

    public static ClockTicker getInstance() {
        // This is double-checked locking; because the field is volatile, a thread that sees a
        // non-null instance also sees it fully constructed.
        if (instance == null) {
            synchronized (ClockTicker.class) {
                if (instance == null) {
                    instance = new ClockTicker();
                }
            }
        }
        return instance;
    }

    public final synchronized long getTime() {
        return this.currentTime;
    }

    public final synchronized void setTime(long time) {
        this.currentTime = time;
    }

    public final void addListener(ClockListener l) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(l)) {
                this.listeners.add(l);
            }
        }
    }

    public final void removeListener(ClockListener l) {
        synchronized (this.listeners) {
            if (this.listeners.contains(l)) {
                this.listeners.remove(l);
            }
        }
    }

    // Ticks every 5 seconds, starting from the current time if none was set
    public final void start() {
        // A time already set, for example by setTime, is kept; only zero or negative values are
        // replaced by the wall clock.
        if (getTime() <= 0) {
            setTime(System.currentTimeMillis());
        }
        // Cancelling the previous task first stops repeated start() calls from running two tasks
        // that would each add 5000 ms per period.
        if (this.task != null) {
            this.task.cancel();
        }
        this.task = new ClockTask(this);
        if (this.timer == null) {
            this.timer = new Timer("clock");
        }
        this.timer.schedule(this.task, 0L, 5000L);
    }

    public final void stop() {
        this.timer.cancel();
        instance = null;
    }
}

/*
 * Timer task that moves the shared ClockTicker time forward by 5000 ms on each run, then passes
 * the new time to every registered listener while holding the listener list's lock.
 */
package com.letv.recorder.util;

import java.util.TimerTask;

final class ClockTask extends TimerTask {
    final ClockTicker owner;

    ClockTask(ClockTicker clockTicker) {
        this.owner = clockTicker;
    }

    // Advances the clock by one period and notifies every listener
    @Override
    public final void run() {
        this.owner.setTime(this.owner.getTime() + 5000);
        synchronized (this.owner.listeners) {
            for (ClockListener l : this.owner.listeners) {
                l.onTick(this.owner.getTime());
            }
        }
    }
}

/*
 * A mutable slot that holds a start time, which is replaced by elapsed milliseconds once finished.
 */
package com.le.utils.common;

final class TimingEntry {
    public long value;
    public boolean finished = false;

    public TimingEntry(long value2) {
        this.value = value2;
        this.finished = false;
    }
}

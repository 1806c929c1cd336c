/*
 * One sample in a BitrateMonitor window: a byte or frame count with its timestamp.
 */
package com.le.share.streaming.rtmp;

final class TimedSample
{

    final BitrateMonitor owner;
    int size;
    long timestamp;

    public TimedSample(BitrateMonitor monitor, int size, long timestamp)
    {
        owner = monitor;
        this.size = size;
        this.timestamp = timestamp;
    }
}

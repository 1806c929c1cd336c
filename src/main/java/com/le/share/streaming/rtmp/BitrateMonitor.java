/*
 * Estimates bitrate and frame rate from sliding windows of timestamped samples. recordBytes keeps
 * a byte window of windowMs and recordFrame keeps a frame window of 3000 ms. Each recomputes its
 * rate only for a sample at least that far past the window's oldest sample. The methods are
 * synchronized, so callers on different threads update the windows one at a time.
 */
package com.le.share.streaming.rtmp;

import java.util.LinkedList;

public final class BitrateMonitor
{
    /**
     * Static, so every instance writes the same rate values and any reset clears them for all.
     */
    private static long bitrate = 0;
    private static long frameRate = 0;
    int frameCount = 0;
    int byteCount = 0;
    int windowMs = 5000;
    private LinkedList<TimedSample> byteWindow = new LinkedList();
    private LinkedList<TimedSample> frameWindow = new LinkedList();

    public final synchronized void reset()
    {
        bitrate = 0L;
        byteWindow.clear();
        frameWindow.clear();
        frameRate = 0L;
        frameCount = 0;
        byteCount = 0;
    }

    public final synchronized void recordBytes(int bytes, long timestamp)
    {
        TimedSample sample = new TimedSample(this, bytes, timestamp);
        if (byteWindow.isEmpty())
        {
            // An empty window measures from timestamp 0, so a first sample yields a rate only if
            // its own timestamp is already at least windowMs.
            long elapsed = timestamp - 0L;
            if (elapsed < windowMs)
            {
                byteWindow.addLast(sample);
                byteCount += bytes;
            }
            else
            {
                byteWindow.addLast(sample);
                byteCount += bytes;
                // Bits per second over the span: e.g. 25000 bytes over 5000 ms give 8*25000/5.0 =
                // 40000.
                bitrate = (long)(8 * byteCount / (elapsed / 1000.0D));
            }
        }
        else
        {
            TimedSample first = byteWindow.getFirst();
            long elapsed = timestamp - first.timestamp;
            if (elapsed < windowMs)
            {
                byteWindow.addLast(sample);
                byteCount += bytes;
            }
            else
            {
                byteWindow.addLast(sample);
                byteCount += bytes;
                // Only the oldest sample leaves per call, yet the rate is still divided by the
                // span measured from that removed sample.
                byteCount -= first.size;
                byteWindow.removeFirst();
                bitrate = (long)(8 * byteCount / (elapsed / 1000.0D));
            }
        }
    }

    public final synchronized void recordFrame(long timestamp)
    {
        TimedSample sample = new TimedSample(this, 1, timestamp);
        if (frameWindow.isEmpty())
        {
            long elapsed = timestamp - 0L;
            if (elapsed < 3000L)
            {
                frameWindow.addLast(sample);
                frameCount += 1;
            }
            else
            {
                frameWindow.addLast(sample);
                frameCount += 1;
                frameRate = (long)(frameCount / (elapsed / 1000.0D));
            }
        }
        else
        {
            long elapsed = timestamp - frameWindow.getFirst().timestamp;
            if (elapsed < 3000L)
            {
                frameWindow.addLast(sample);
                frameCount += 1;
            }
            else
            {
                // One frame is added and one removed, so frameCount stays the window's size
                // (reset empties both).
                frameWindow.addLast(sample);
                frameWindow.removeFirst();
                // e.g. 90 frames in a window spanning 3000 ms give 90/3.0 = 30.
                frameRate = (long)(frameCount / (elapsed / 1000.0D));
            }
        }
    }
}

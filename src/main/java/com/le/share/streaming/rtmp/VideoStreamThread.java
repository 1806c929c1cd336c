/*
 * Worker that launches a single thread with itself as the Runnable, only when none exists, and
 * allocates a VideoFrameBuffer. stop closes the input stream, interrupts and joins the thread,
 * then clears it so start can run again.
 */
package com.le.share.streaming.rtmp;

import java.io.IOException;

public final class VideoStreamThread extends StreamWorker
        implements Runnable
{

    private Thread thread;
    private VideoFrameBuffer videoBuffer;

    public VideoStreamThread()
    {
        videoBuffer = new VideoFrameBuffer();
    }

    @Override
    public final void start()
    {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public final void stop()
    {
        if (thread != null)
        {
            try
            {
                input.close();
            }
            catch(IOException ex) {}

            thread.interrupt();
            try
            {
                thread.join();
            }
            catch(InterruptedException ex) { }
            thread = null;
        }
    }

    @Override
    public final void run()
    {

    }
}

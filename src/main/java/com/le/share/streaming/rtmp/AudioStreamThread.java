/*
 * Worker that runs at most one background thread. start creates and starts that thread only when
 * none exists. stop closes the inherited input stream, interrupts the thread, waits for it to end
 * and clears the reference, so start can launch a new thread afterwards.
 */
package com.le.share.streaming.rtmp;

import java.io.IOException;

public final class AudioStreamThread extends StreamWorker
        implements Runnable
{

    private Thread thread;
    private final int channelCount = 6;
    private int sampleRate = 8000;
    private static final int frameSizes[] = {
            95, 103, 118, 134, 148, 159, 204, 244
    };


    public AudioStreamThread()
    {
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
            try {
                input.close();
            } catch (IOException ex) {
            }
            thread.interrupt();
            try
            {
                thread.join();
            } catch (InterruptedException ex) {
            }
            thread = null;
        }
    }

    @Override
    public final void run()
    {

    }


}

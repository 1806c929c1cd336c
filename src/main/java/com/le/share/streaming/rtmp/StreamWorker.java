/*
 * Base for stream workers. It holds an input stream, a priority and a seed taken from a new Random
 * at construction. The subclasses' stop methods call input.close(), so setInputStream must be
 * called before stop.
 */
package com.le.share.streaming.rtmp;

import java.io.InputStream;
import java.util.Random;

public abstract class StreamWorker
{

    protected InputStream input;
    protected long seed;
    protected int priority;

    public StreamWorker()
    {
        input = null;
        seed = 0L;
        priority = 0;
        Random random = new Random();
        random.nextInt();
        random = new Random();
        seed = random.nextInt();
    }

    public abstract void start();

    public final void setInputStream(InputStream inputStream)
    {
        input = inputStream;
    }

    public abstract void stop();

    public final void setPriority(int newPriority)
    {
        priority = newPriority;
    }


}

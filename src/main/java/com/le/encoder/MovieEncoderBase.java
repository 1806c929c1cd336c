/*
 * Owns one encoder thread running an Android Looper and forwards work to it as EncoderHandler
 * messages. startRecording spawns the thread, waits for its handler, then posts the start message;
 * frames, commands and EGL contexts are posted while it runs. shutdown posts stop and quit and
 * waits for the thread to end. Subclasses supply preparation, frame encoding, command handling and
 * release, which the handler calls on that thread. The lock guards the thread flags and handler
 * handoff, and the timestamp list has its own monitor.
 */
package com.le.encoder;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Message;

import com.le.audio.AudioFormatSpec;
import com.le.audio.AudioRecorder;
import com.le.encoder.video.MediaEncoderCore;
import com.le.utils.common.LogUtils;
import com.le.utils.gles.EglObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Base class for encoders that receive frames and commands on their own
 * looper thread.
 */
public abstract class MovieEncoderBase implements Runnable
{

    private ArrayList listeners;
    private volatile EncoderHandler handler;
    protected MediaEncoderCore frameWriter;
    /**
     * threadReady is true while the looper thread has its handler; threadRunning lasts from thread
     * start until the looper exits.
     */
    private boolean threadReady;
    private boolean threadRunning;
    private Object lock;
    protected AudioFormatSpec eglContextHolder;
    protected AudioRecorder muxerHolder;
    protected LinkedList timestamps;
    protected EncodeConfig config;
    protected long startTime;
    /**
     * Running sum of writeFrame deltas, reset to 0 on each start.
     */
    protected long timeBase;
    protected long bufferHandle;
    protected boolean hasOutputFiles;
    /**
     * Toggled by handler messages 7 and 8 and gates writeFrame; distinct from flushingRequested,
     * which setFlushing sets and startRecording reads.
     */
    protected boolean flushing;
    protected boolean started = false;
    private boolean flushingRequested;

    protected MovieEncoderBase()
    {
        frameWriter = null;
        startTime = -1L;
        bufferHandle = 0L;
        lock = new Object();
        listeners = new ArrayList();
        started = false;
        flushingRequested = false;
    }

    private synchronized boolean isFlushing()
    {
        return flushingRequested;
    }

    public final void shutdown()
    {
        if(handler != null)
        {
            // Stop is queued before quit, so the thread releases the encoder before its looper
            // ends. The caller then polls every 100 ms until run clears threadRunning, blocking
            // for as long as teardown takes.
            handler.sendMessage(handler.obtainMessage(1));
            handler.sendMessage(handler.obtainMessage(5));
        }
        while(threadRunning){
        try
        {
            Thread.sleep(100L);
        }
        catch(Exception exception) { }
        }

    }

    public final void sendCommand(int command)
    {
        synchronized(lock)
        {
            // Commands sent before the thread has its handler are silently dropped.
            if(!threadReady)
                return;
        }
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(3, command, 0, null));
        return;
    }

    protected final void queueTimestamp(long timestamp)
    {
        synchronized(timestamps)
        {
            timestamps.add(Long.valueOf(timestamp));
        }
        return;
    }

    public final void submitFrame(SurfaceTexture texture, long timestamp) {
        synchronized(lock) {
            if(!threadReady)
                return;
        }
        float textureMatrix[] = new float[16];
        texture.getTransformMatrix(textureMatrix);
        // A zero timestamp is logged and the frame dropped. Otherwise the value is split into two
        // ints, so 0x123456789 becomes arg1 1 and arg2 0x23456789.
        if(timestamp == 0L)
            LogUtils.warn("MovieEncoderBase", "HEY: got SurfaceTexture with timestamp of zero");
        else
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(2, (int)(timestamp >> 32), (int)timestamp, textureMatrix));
    }

    public final void addListener(EncoderListener listener)
    {
        listeners.add(listener);
    }

    public final void startRecording(EncodeConfig encodeConfig) {
        LogUtils.debug("MovieEncoderBase", "Encoder: startRecording()");
        synchronized(lock) {
            // A second start while the thread runs is ignored with a warning.
            if(threadRunning) {
                LogUtils.warn("MovieEncoderBase", "Encoder thread already running");
                return;
            }
            config = encodeConfig;

            timeBase = 0L;
            // After suspendEncoder set the flush request, the old startTime is kept and the
            // request is cleared; otherwise startTime returns to -1.
            if(isFlushing())
                setFlushing(false);
            else
                startTime = -1L;

            timestamps = new LinkedList();

            muxerHolder = null;
            eglContextHolder = null;

            // Only a file or a second stream counts as file output, which decides whether the
            // handler prepares audio.
            if(config.outputFile != null || config.secondaryStream != null) {
                hasOutputFiles = true;
            } else {
                hasOutputFiles = false;
            }
            threadRunning = true;
            (new Thread(this, "MovieEncoderBase")).start();
            // lock.wait releases the lock until run has created the handler and notified, so the
            // start message below has a handler to reach.
            while(!threadReady)
                try {
                    lock.wait();
                } catch(InterruptedException interruptedexception) { }
        }
        if(handler != null) {
            EncoderHandler handlerRef1 = handler;
            Message message = null;
            message = handler.obtainMessage(0, config);
            handlerRef1.sendMessage(message);
        }
    }

    public final void sendEglContext(EglObject context) {
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(4, context));
    }

    protected abstract void prepareEncoder(com.le.utils.gles.EglObject eglobject, int i, int j, int k, com.le.audio.AudioFormatSpec audioformatspec, File file, FileOutputStream fileoutputstream, FileOutputStream fileoutputstream1);

    public final synchronized void setFlushing(boolean flushing) {
        flushingRequested = flushing;
    }

    public final void writeFrame(byte[] inputData, int dataLen, long timestamp) {
        if(!flushing && started) {
            // The timestamp is a delta added to timeBase, so two calls with 23 give 23 then 46.
            // Audio is dropped while flushing or until audio preparation has succeeded.
            timeBase += timestamp;
            frameWriter.queueAudioData(inputData, dataLen, timeBase);
        }
    }

    protected abstract void encodeFrame(float[] texMatrix, long timestamp);

    protected abstract void handleCommand(int command);

    protected abstract void handleEglContext(com.le.utils.gles.EglObject eglobject);

    public final boolean isRunning() {
        boolean result;
        synchronized(lock)
        {
            result = threadRunning;
        }
        return result;
    }

    public final void signalStop()
    {
        notifyListeners(1002);
    }

    public final void requestSync()
    {
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(10, Integer.valueOf(1)));
    }

    protected abstract void onFlush();

    protected final long getElapsedTime() {
        return timeBase;
    }

    public final long pollTimestamp() {
        long result;
        synchronized(timestamps)
        {
            // remove() throws NoSuchElementException on an empty list, so each poll must follow a
            // queueTimestamp.
            result = ((Long)timestamps.remove()).longValue();
        }
        return result;
    }

    final void notifyListeners(int event) {
        // Listeners run on the calling thread, which is the encoder thread when called from the
        // handler.
        for(Iterator i = listeners.iterator(); i.hasNext();) {
            EncoderListener listener = (EncoderListener)i.next();
            listener.onEncoderStatus(event);
        }
    }

    protected final void handleStopRecording() {
        LogUtils.info("MovieEncoderBase", "handleStopRecording");
        // Stops audio then video and nulls each, so a repeated stop skips them, then lets the
        // subclass free the rest.
        if(muxerHolder != null) {
            muxerHolder.stopRecord();
            muxerHolder = null;
        }
        if(frameWriter != null) {
            frameWriter.stopEncoding();
            frameWriter = null;
        }
        releaseResources();
    }

    public final long getBufferHandle()
    {
        return bufferHandle;
    }

    protected abstract void releaseResources();

    @Override
    public void run() {
        Looper.prepare();
        synchronized(lock)
        {
            // Created after Looper.prepare so it binds to this thread's looper; the notify wakes
            // startRecording.
            handler = new EncoderHandler(this);
            threadReady = true;
            lock.notify();
        }
        Looper.loop();
        LogUtils.debug("MovieEncoderBase", "Encoder thread exiting");
        synchronized(lock)
        {
            // Cleared under the lock after the looper quits, so isRunning, sendCommand and
            // submitFrame see the thread as gone.
            threadReady = false;
            threadRunning = false;
            handler = null;
        }
    }

}

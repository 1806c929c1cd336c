/*
 * Publishes audio and video over RTMP through native calls, and guards each operation with a
 * status field: CLOSED, CONNECTING, CONNECTED, STREAMING or CLOSING. connect, disconnect,
 * startStreaming and stopStreaming check the status and post messages 0 to 3 to a PublisherHandler
 * that runs on a dedicated HandlerThread. sendAudio and sendVideo either call the native senders
 * directly or, after enableDelayPurge sets a 1000 ms limit, append frames to videoQueue and
 * audioQueue. In that mode a queue is purged when its oldest frame lags too far behind the new
 * one. Static helpers let other classes in the package read and change the fields. A run of failed
 * sends raises onRtmpError, and logHeartbeat reports queue and network counters.
 */
package com.le.share.streaming.rtmp;

import android.content.Context;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Message;

import com.le.camera.CameraSource;
import com.le.share.streaming.AudioConfig;
import com.le.share.streaming.StreamSession;
import com.le.share.streaming.StreamingBuilder;
import com.le.share.streaming.TimestampSource;
import com.le.utils.common.DebugLog;
import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LogLevel;
import com.le.utils.common.RuntimeFlags;
import com.le.utils.common.StatsCollector;
import com.le.utils.common.StreamDelayTracker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RtmpPublisher
{
    /**
     * Read only by sendVideo when the video layer's timestamp mode is 2, so setClock must be
     * called before streaming in that mode.
     */
    private TimestampSource clock;
    private boolean videoThreadStarted;
    private boolean audioThreadStarted;
    private HandlerThread handlerThread = null;
    /**
     * Bound to handlerThread's looper, so the messages posted by connect, disconnect and the
     * streaming calls are handled one at a time on that thread, in posting order.
     */
    private PublisherHandler eventHandler = null;
    // time offset
    private long timeOffset = 0;
    /**
     * Only its gain field is used here, through setThrottle and getThrottle.
     */
    private VolumeControl throttleState;
    // streaming statistics
    StatsCollector statsCollector;
    // rate monitoring
    BitrateMonitor bitrateMonitor;
    static int statsWindowMs = 20000;
    // AV buffer queues
    LinkedList<VideoFrame> videoQueue;
    /**
     * Each queue is also its own lock; every read, add and purge in this class synchronizes on the
     * queue first.
     */
    LinkedList<AudioFrame> audioQueue;
    // Send threads
    AudioSendThread audioThread;
    VideoSendThread videoThread;
    /**
     * Holds frame, lost-byte and purge counters; sendVideo and sendAudio add to them on purges,
     * and logHeartbeat logs them and then calls reset.
     */
    NetworkStats networkStats;
    // error state reporting
    Object errorLock = new Object();
    /**
     * Guarded by errorLock; once true, later failure streaks no longer call onRtmpError. Only the
     * constructor sets it back to false.
     */
    boolean errorReported = false;
    Timer heartbeatTimer = null;
    private long statusTimeMs = 0;
    /**
     * Consecutive native send failures, shared by audio and video; any successful send sets it
     * back to 0.
     */
    int sendFailures;
    // AV buffer queue maximum stored duration
    private int maxQueueDelayMs;
    // Status
    int pendingCount;
    /**
     * Starts CLOSED, the only state from which connect and startCapture go ahead.
     */
    RtmpStatus status = RtmpStatus.RTMP_STATUS_CLOSED;
    // callback
    PublisherListener eventListener;
    //declare stream session
    StreamSession streamSession;
    /**
     * Built by startCapture, which also creates streamSession from it.
     */
    private StreamingBuilder mediaPipeline;

    static native int rtmpconnect(String url);

    static native void rtmpclose();

    /**
     * The native senders return 1 on success; sendAudio and sendVideo treat any other value as a
     * failure.
     */
    static native int sendaudio(byte[] data, int length, int timestamp);

    static native int sendvideo(byte[] data, int length, boolean dropable, int timestamp);

    /**
     * openAudio always passes 16 bits per sample.
     */
    private static native void openaudio(int sampleRate, int bitsPerSample, int channels);

    private static native void openvideo(byte[] sps, int spsLength, byte[] pps, int ppsLength);

    public static void setLogEnabled(boolean logEnabled)
    {
        RuntimeFlags.setEnabled(logEnabled);
    }

    public static int getApiVersion()
    {
        return 1;
    }

    private native String getserveripaddress();

    public static void enableDelayTracking()
    {
        StreamDelayTracker.enable();
    }

    public static int getAverageDelay()
    {
        return StreamDelayTracker.getAverageDelay();
    }

    // Reports the video queue state to the listener
    static void notifyVideoBufferStats(RtmpPublisher publisher, TimestampedFrame stats)
    {
        if (publisher.eventListener != null) {
            publisher.eventListener.onRtmpVideoFrameDropped(stats.kind, stats.timestamp, stats.size);
        }
    }

    /**
     * Static entry so other classes in the package can change the status through the synchronized
     * setter, which also logs the change.
     */
    static void changeStatus(RtmpPublisher publisher, RtmpStatus newStatus)
    {
        publisher.setStatus(newStatus);
    }

    // Reports the audio queue state to the listener
    static void notifyAudioBufferStats(RtmpPublisher publisher, TimestampedFrame stats)
    {
        if (publisher.eventListener != null) {
            publisher.eventListener.onRtmpAudioFrameDropped(stats.kind, stats.timestamp, stats.size);
        }
    }

    static void clearSendingPaused(RtmpPublisher publisher)
    {
        publisher.sendingPaused = false;
    }

    // Logs the current send statistics as a heartbeat entry
    static void logHeartbeat(RtmpPublisher publisher)
    {
        int audioBytes = 0;
        // Logs only while STREAMING; in any other state nothing is logged and networkStats is not
        // reset.
        if (publisher.status == RtmpStatus.RTMP_STATUS_STREAMING)
        {
            int frames = publisher.networkStats.getFrameCount();
            int lostFrames = publisher.networkStats.getLostFrameCount();
            int framesInBuffer;
            int videoBytes;
            // Counted under the queue lock so sendVideo cannot add or purge frames during the
            // iteration. Audio bytes are summed, but audio frames are not counted.
            synchronized (publisher.videoQueue)
            {
                framesInBuffer = publisher.videoQueue.size();
                videoBytes = 0;
                for (MediaBuffer buffer : publisher.videoQueue) {
                    videoBytes = buffer.length + videoBytes;
                }
            }
            synchronized (publisher.audioQueue)
            {
                for (MediaBuffer buffer : publisher.audioQueue) {
                    audioBytes = buffer.length + audioBytes;
                }
            }
            int uploadBytes = publisher.networkStats.getUploadBytes();
            // Multiplying by 1000L first makes the arithmetic long: e.g. 40000 bytes with
            // statsWindowMs 20000 give 40000*1000/20000 = 2000.
            long uploadBps = uploadBytes * 1000L / statsWindowMs;
            int lostBytes = publisher.networkStats.getLostBytes();
            int brakeRate = publisher.networkStats.getBrakeRate();
            JSONObject object = new JSONObject();
            try {
                object.put("frame", frames);
                object.put("lossFrame", lostFrames);
                object.put("frameInBuf", framesInBuffer);
                object.put("vByteInBuf", videoBytes);
                object.put("aByteInBuf", audioBytes);
                object.put("uploadbps", uploadBps);
                object.put("uploadBytes", uploadBytes);
                object.put("lossBytes", lostBytes);
                object.put("brakeRate", brakeRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LeLogUtils.logEvent("heartbeat", object.toString());
            publisher.networkStats.reset();
        }
    }

    /**
     * openVideo starts a new VideoSendThread only while this field is null, so clearing it allows
     * the next openVideo to start one.
     */
    static void clearVideoThread(RtmpPublisher publisher)
    {
        publisher.videoThread = null;
    }

    static void clearAudioThread(RtmpPublisher publisher)
    {
        publisher.audioThread = null;
    }

    public RtmpPublisher()
    {
        this.timeOffset = 0;
        this.throttleState = new VolumeControl(this, (byte) 0);
        this.statsCollector = new StatsCollector();
        this.bitrateMonitor = new BitrateMonitor();
        this.videoQueue = new LinkedList();
        this.audioQueue = new LinkedList();
        this.networkStats = new NetworkStats();
        this.errorReported = false;
        this.sendFailures = 0;
        this.maxQueueDelayMs = 0;
        this.streamSession = null;
        // The thread must be started before getLooper below, since a HandlerThread that is not
        // running returns no looper.
        this.handlerThread = new HandlerThread("RtmpPublisher thread");
        this.handlerThread.start();
        this.eventHandler = new PublisherHandler(this, this.handlerThread.getLooper());
        this.sendingPaused = false;
    }

    /**
     * Snapshots the video queue's frame count and byte total under its lock and posts them with
     * the lag as message 4. sendVideo calls it before clearing the queue, so the snapshot covers
     * the frames being dropped. Java locks are reentrant, so taking videoQueue again while
     * sendVideo holds it does not block.
     */
    private void postVideoQueueStats(int delayMs)
    {
        long totalBytes = 0;
        int count = 0;
        synchronized (this.videoQueue)
        {
            Iterator iterator = this.videoQueue.iterator();
            while (iterator.hasNext()) {
                MediaBuffer buffer = (MediaBuffer)iterator.next();
                count++;
                totalBytes += buffer.length;
            }
        }
        if (this.eventHandler != null) {
            Message message = this.eventHandler.obtainMessage(4, new TimestampedFrame(this, count, totalBytes, delayMs));
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * Same snapshot as postVideoQueueStats, for the audio queue, posted as message 5.
     */
    private void postAudioQueueStats(int delayMs)
    {
        long totalBytes = 0;
        int count = 0;
        synchronized (this.audioQueue)
        {
            Iterator iterator = this.audioQueue.iterator();
            while (iterator.hasNext()) {
                MediaBuffer buffer = (MediaBuffer)iterator.next();
                count++;
                totalBytes += buffer.length;
            }
        }
        Message message;
        if (this.eventHandler != null) {
            message = this.eventHandler.obtainMessage(5, new TimestampedFrame(this, count,
                    totalBytes, delayMs));
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * Maps the status to 0 to 4 in the order of the cases; -1 is returned for any status constant
     * not listed.
     */
    private synchronized int getStatusIndex()
    {
        int i = -1;
        switch (this.status)
        {
            case RTMP_STATUS_CLOSED :
                i = 0;
                break;
            case RTMP_STATUS_CONNECTING:
                i = 1;
                break;
            case RTMP_STATUS_CONNECTED :
                i = 2;
                break;
            case RTMP_STATUS_CLOSING :
                i = 3;
                break;
            case RTMP_STATUS_STREAMING :
                i = 4;
                break;
        }
        return i;
    }

    /**
     * Logs before assigning, so the log line holds both the old and the new value. No transition
     * is checked here; callers check the current state first.
     */
    synchronized void setStatus(RtmpStatus newStatus)
    {
        DebugLog.info("RtmpPublisher", "setStatus: status from " + " " + this.status + " " + " to " + " " + newStatus);
        LeLogUtils.log(LogLevel.INFO,
                LeLogUtils.buildMessage("RtmpPublisher", "setStatus: status from " + " " + this.status + " " + " to " + " " + newStatus));
        this.status = newStatus;
    }

    /**
     * Only a CONNECTED or STREAMING publisher can disconnect. The status becomes CLOSING at once,
     * under this lock, and message 1 is posted. From any other state only a warning is logged.
     */
    public final synchronized void disconnect()
    {
        DebugLog.info("RtmpPublisher", "RTMP disconnect");
        LeLogUtils.log(LogLevel.INFO, LeLogUtils.buildMessage("RtmpPublisher", "RTMP disconnect"));
        if ((this.status == RtmpStatus.RTMP_STATUS_CONNECTED) || (this.status == RtmpStatus.RTMP_STATUS_STREAMING)) {
            setStatus(RtmpStatus.RTMP_STATUS_CLOSING);
            if (this.eventHandler != null) {
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(1));
            }
        }
        else
        {
            DebugLog.warn("RtmpPublisher", "disconnect: Invalid status " + this.status);
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "disconnect: Invalid status " + this.status));
        }
    }

    public final void startCapture(Context context, Camera camera, CameraSource cameraSource, int mode)
    {
        // Builds the capture pipeline only while CLOSED (index 0); in any other state the call
        // does nothing and logs nothing.
        if (getStatusIndex() == 0)
        {
            AudioConfig audioConfig = new AudioConfig(44100, 64000);
            cameraSource.setMode(mode);
            mediaPipeline = StreamingBuilder.create().setCamera(camera).setContext(context).setPublisher(this).withVideo().withAudio().setAudioConfig(audioConfig);
            streamSession = mediaPipeline.createSession();

            // pass the camera source to the video layer
            if(streamSession.getVideoLayer() != null)
            {
                // Each layer is null-checked before use, and the video layer is prepared before it
                // receives the camera source.
                streamSession.getVideoLayer().prepare();
                streamSession.getVideoLayer().setCameraSource(cameraSource);
            }

            if(streamSession.getAudioLayer() != null)
            {
                streamSession.getAudioLayer().prepare();
            }

        }

    }

    public final void setThrottle(float throttle)
    {
        this.throttleState.gain = throttle;
    }

    /**
     * Accepted only while CONNECTED or STREAMING; otherwise a debug warning is logged.
     */
    public final synchronized void openAudio(int sampleRate, int channels)
    {
        if ((this.status == RtmpStatus.RTMP_STATUS_STREAMING) || (this.status == RtmpStatus.RTMP_STATUS_CONNECTED))
        {
            // A new AudioSendThread is created on every accepted call and replaces the field,
            // unlike openVideo, which keeps an existing sender.
            this.audioThread = new AudioSendThread(this);
            this.audioThreadStarted = true;
            this.audioThread.start();
            openaudio(sampleRate, 16, channels);
        }
        else
        {
            DebugLog.warn("RtmpPublisher", "openAudio: Invalid status " + this.status);
        }
    }

    public final void setTimeOffset(long offset)
    {
        this.timeOffset = offset;
    }

    public final void setClock(TimestampSource timestampSource)
    {
        this.clock = timestampSource;
    }

    public final void setEventListener(PublisherListener listener)
    {
        this.eventListener = listener;
    }

    /**
     * From CONNECTING the call only warns, and from CONNECTED it is ignored without logging. From
     * CLOSING or STREAMING it logs an invalid-status warning. From CLOSED the status becomes
     * CONNECTING before message 0 carries the URL, so a second call made while the first is
     * pending takes the still-connecting branch.
     */
    public final synchronized void connect(String url)
    {
        DebugLog.info("RtmpPublisher", "RTMP Connect");
        LeLogUtils.log(LogLevel.INFO, LeLogUtils.buildMessage("RtmpPublisher", "RTMP Connect"));
        if (this.status == RtmpStatus.RTMP_STATUS_CONNECTING)
        {
            DebugLog.warn("RtmpPublisher", "Still connecting! Try again later!");
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "Still connecting! Try again later!"));
        }
        else if (this.status != RtmpStatus.RTMP_STATUS_CONNECTED)
        {
            if (this.status == RtmpStatus.RTMP_STATUS_CLOSED)
            {
                setStatus(RtmpStatus.RTMP_STATUS_CONNECTING);
                if (this.eventHandler != null)
                    this.eventHandler.sendMessage(this.eventHandler.obtainMessage(0, url));
            }
            else
            {
                DebugLog.warn("RtmpPublisher", "connect: Invalid status " + this.status);
                LeLogUtils.log(LogLevel.WARNING,
                        LeLogUtils.buildMessage("RtmpPublisher", "connect: Invalid status " + this.status));
            }
        }
    }

    public final float getThrottle()
    {
        return this.throttleState.gain;
    }

    public final long getTimeOffset()
    {
        return this.timeOffset;
    }

    /**
     * Works only while STREAMING. In any other state it warns and resets bitrateMonitor, so rates
     * start fresh on the next stream.
     */
    public final synchronized void sendAudio(byte[] audioDataArray, int samplesCount, int dtsMs)
    {
        if (status == RtmpStatus.RTMP_STATUS_STREAMING)
        {
            // A limit of 0 means a direct native send on the caller's thread; a nonzero limit
            // (1000 after enableDelayPurge) means the frame is queued instead.
            if (maxQueueDelayMs != 0)
            {
                // Lock order is this object, then the queue; code holding a queue lock must not
                // call the synchronized methods of this class.
                synchronized (audioQueue)
                {
                    // A purge needs more than one queued frame and compares the new dts with the
                    // oldest queued frame. E.g. with limit 1000, oldest 5000 and new 6200, the lag
                    // of 1200 exceeds 1000, so every queued frame is dropped before the new one is
                    // added.
                    if ((audioQueue.size() > 1) && (dtsMs - audioQueue.element().timestamp > maxQueueDelayMs))
                    {
                        DebugLog.warn("RtmpPublisher", "Audio delay " + (dtsMs - audioQueue.element().timestamp) + "ms is too large! Purging the queue!");
                        postAudioQueueStats(dtsMs - audioQueue.element().timestamp);
                        Iterator iterator = audioQueue.iterator();
                        while (iterator.hasNext())
                        {
                            AudioFrame frame = (AudioFrame)iterator.next();
                            // Audio purges count only lost bytes; the lost and skipped frame
                            // counters are updated only by video purges.
                            networkStats.addLostBytes(frame.length);
                        }
                        LeLogUtils.log(LogLevel.WARNING,
                                LeLogUtils.buildMessage("RtmpPublisher", "drop " + audioQueue.size() + " audio frames"));
                        audioQueue.clear();
                    }
                    // The new frame is always queued, even right after a purge.
                    AudioFrame newFrame = new AudioFrame(this, audioDataArray, samplesCount, dtsMs);
                    audioQueue.add(newFrame);
                }
            }
            else
            {
                int result = sendaudio(audioDataArray, samplesCount, dtsMs);
                // A success clears the streak, so 51 failures in a row are needed before the error
                // branch runs.
                if (result != 1) {
                    sendFailures = (1 + sendFailures);
                }
                else {
                    sendFailures = 0;
                    // The same length given to the native sender is recorded as bytes, with dtsMs
                    // as the sample time.
                    bitrateMonitor.recordBytes(samplesCount, dtsMs);
                }
                if (sendFailures > 50)
                {
                    // Together with errorReported, this keeps the callback to a single call even
                    // when audio and video both pass the threshold.
                    synchronized (errorLock)
                    {
                        if ((eventListener != null) && (!errorReported))
                        {
                            eventListener.onRtmpError();
                            errorReported = true;
                            LeLogUtils.log(LogLevel.ERROR,
                                    LeLogUtils.buildMessage("RtmpPublisher", "rtmp send audio error!"));
                        }
                    }
                }
            }
        }
        else
        {
            DebugLog.warn("RtmpPublisher", "sendAudio: Invalid status " + status);
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "sendAudio: Invalid status " + status));
            bitrateMonitor.reset();
        }
    }

    public final synchronized void sendVideo(byte[] videoDataArray, int samplesCount, boolean dropable, int dtsMs)
    {
        if (status == RtmpStatus.RTMP_STATUS_STREAMING)
        {
            long timestamp = dtsMs;
            // Requires streamSession and its video layer, which startCapture sets up. In timestamp
            // mode 2 the clock's current time replaces dtsMs for queuing and sending, while
            // bitrateMonitor below still receives dtsMs.
            if (streamSession.getVideoLayer().getTimestampMode() == 2) {
                timestamp = clock.getTimeMs();
            }
            if (maxQueueDelayMs != 0)
            {
                synchronized (videoQueue)
                {
                    // Unlike audio, only a dropable frame can trigger a purge, so a frame that is
                    // not dropable is queued behind a lagging queue. The lag is cast to int before
                    // the comparison.
                    if ((videoQueue.size() > 1) && ((int)(timestamp - videoQueue.element().timestamp) > maxQueueDelayMs) && (dropable))
                    {
                        DebugLog.warn("RtmpPublisher", "Video delay " + (int)(timestamp - videoQueue.element().timestamp) + "ms is too large! Purging the queue!");
                        postVideoQueueStats((int)(timestamp - videoQueue.element().timestamp));
                        // Each purged frame counts as both lost and skipped, and markPurge is
                        // called once per purge.
                        networkStats.addLostFrames(videoQueue.size());
                        networkStats.addSkippedFrames(videoQueue.size());
                        Iterator iterator = videoQueue.iterator();
                        while (iterator.hasNext())
                        {
                            VideoFrame frame = (VideoFrame)iterator.next();
                            networkStats.addLostBytes(frame.length);
                        }
                        networkStats.markPurge();
                        LeLogUtils.log(LogLevel.WARNING,
                                LeLogUtils.buildMessage("RtmpPublisher", "drop " + videoQueue.size() + " video frames"));
                        videoQueue.clear();
                    }
                    // The stored timestamp is the value that later lag checks compare against.
                    VideoFrame newFrame = new VideoFrame(this, videoDataArray, samplesCount, dropable, (int)timestamp);
                    videoQueue.add(newFrame);
                }
            }
            else
            {
                int result = sendvideo(videoDataArray, samplesCount, dropable, (int)timestamp);
                if (result != 1){
                    sendFailures = (1 + sendFailures);
                }
                else {
                    // Only a successful video send adds a frame to the frame-rate window.
                    bitrateMonitor.recordBytes(samplesCount, dtsMs);
                    bitrateMonitor.recordFrame(dtsMs);
                    sendFailures = 0;
                }
                if (sendFailures > 50)
                {
                    synchronized (errorLock)
                    {
                        if ((eventListener != null) && (!errorReported))
                        {
                            eventListener.onRtmpError();
                            errorReported = true;
                            LeLogUtils.log(LogLevel.ERROR,
                                    LeLogUtils.buildMessage("RtmpPublisher", "rtmp send video error!"));
                        }
                    }
                }
            }
        }
        else
        {
            DebugLog.warn("RtmpPublisher", "sendVideo: Invalid status " + status);
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "sendVideo: Invalid status " + status));
            bitrateMonitor.reset();
        }
    }

    /**
     * Accepted only while CONNECTED or STREAMING; otherwise a debug warning is logged.
     */
    public final synchronized void openVideo(byte[] sps, int spsLength, byte[] pps, int ppsLength)
    {
        if ((this.status == RtmpStatus.RTMP_STATUS_STREAMING) || (this.status == RtmpStatus.RTMP_STATUS_CONNECTED))
        {
            // One sender per stream: repeated SPS/PPS (one per key frame) only resend the header.
            if (this.videoThread == null) {
                this.videoThread = new VideoSendThread(this);
                this.videoThreadStarted = true;
                this.videoThread.start();
            }
            openvideo(sps, spsLength, pps, ppsLength);
        }
        else
        {
            DebugLog.warn("RtmpPublisher", "openVideo: Invalid status " + this.status);
        }
    }

    /**
     * Acts only from CONNECTED: statsCollector starts and message 2 is posted. The status is not
     * changed here, so repeated calls made while still CONNECTED each post another message 2.
     */
    public final void startStreaming()
    {
        DebugLog.info("RtmpPublisher", "startStreaming");
        LeLogUtils.log(LogLevel.INFO, LeLogUtils.buildMessage("RtmpPublisher", "startStreaming"));
        if (this.status != RtmpStatus.RTMP_STATUS_CONNECTED)
        {
            DebugLog.warn("RtmpPublisher", "startStreaming: Invalid status " + this.status);
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "startStreaming: Invalid status " + this.status));
        }
        else
        {
            this.statsCollector.start();
            if (this.eventHandler != null) {
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(2));
            }
        }
    }

    /**
     * Acts only from STREAMING and posts message 3; the status is not changed here.
     */
    public final void stopStreaming()
    {
        DebugLog.info("RtmpPublisher", "stopStreaming");
        LeLogUtils.log(LogLevel.INFO, LeLogUtils.buildMessage("RtmpPublisher", "stopStreaming"));

        if (this.status != RtmpStatus.RTMP_STATUS_STREAMING)
        {
            DebugLog.warn("RtmpPublisher", "stopStreaming: Invalid status " + this.status);
            LeLogUtils.log(LogLevel.WARNING,
                    LeLogUtils.buildMessage("RtmpPublisher", "stopStreaming: Invalid status " + this.status));
        }
        else
        {
            if (this.eventHandler != null)
            {
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(3));
            }
        }
    }

    /** Clears the send statistics before a new push. */
    public final void resetTransportState()
    {
        this.networkStats.reset();
        this.bitrateMonitor.reset();
        // errorReported is not cleared, so a listener already told of an error is not told again
        // after this reset.
        this.sendFailures = 0;
    }

    /** Bytes waiting in the send queues. */
    public final int getTransportState()
    {
        // Sums video and then audio bytes, each under its own queue lock, so the total is not
        // taken as one snapshot. This class adds to the queues only after enableDelayPurge, so
        // before that call the sum stays 0.
        int bytes = 0;
        synchronized (this.videoQueue) {
            for (MediaBuffer buffer : this.videoQueue)
                bytes += buffer.length;
        }
        synchronized (this.audioQueue) {
            for (MediaBuffer buffer : this.audioQueue)
                bytes += buffer.length;
        }
        return bytes;
    }

    /**
     * Switches sendAudio and sendVideo from direct sends to queuing with a 1000 ms lag limit; this
     * class has no call that switches back.
     */
    public final void enableDelayPurge()
    {
        this.maxQueueDelayMs = 1000;
    }

    boolean sendingPaused;


    public final String getServerIpAddress () {
        return getserveripaddress();
    }
}

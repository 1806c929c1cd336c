/*
 * Sets up hardware or x264 video encoding, optional AAC audio encoding and an optional MP4 muxer,
 * then starts the drain threads that move encoded data out. Callers feed video by rendering into
 * getInputSurface on the MediaCodec path or through the x264 handle, feed audio through
 * queueAudioData, and stamp video with setPresentationTimeUs; the drain threads read those package
 * fields directly. Output goes to the muxer when an output file is given, and otherwise to the raw
 * video and audio streams as framed records written by the drain threads. stopEncoding ends the
 * threads and is the only method here that releases the codecs, the x264 handle and the muxer.
 */
package com.le.encoder.video;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.le.audio.AudioConfig;
import com.le.encoder.BaseMovieEncoder;
import com.le.encoder.EncoderUtils;
import com.le.encoder.sw.X264Encoder;
import com.le.utils.common.DebugLog;
import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaEncoderCore
{
    /**
     * The thread handles and stopRequested are static, so they are shared by every instance;
     * constructing another instance overwrites the handles and resets the flag to false.
     */
    private static AudioDrainThread audioThread;
    private static VideoDrainThread videoThread;
    /**
     * Set by stopEncoding and polled by both drain threads; the constructor clears it before
     * starting them.
     */
    static boolean stopRequested;
    ByteBuffer[] audioOutputBuffers;
    MediaCodec audioEncoder;
    FileOutputStream audioStream;
    boolean audioTrackAdded;
    int audioTrackIndex;
    boolean hasAudio;
    boolean isVivoDevice;
    FileOutputStream videoStream;
    MediaMuxer muxer;
    boolean muxerStarted;
    File outputFile;
    private ByteBuffer[] audioInputBuffers;
    VideoFrameListener frameListenerHolder;
    private Surface inputSurface;
    boolean videoTrackAdded;
    int videoTrackIndex;
    private boolean stopReq;
    private int encoderMode;
    private int audioInputIndex;
    private ByteBuffer audioInputBuffer;
    BaseMovieEncoder listener;
    /**
     * Latest video timestamp from the render side; VideoDrainThread copies it into each output
     * buffer in place of the codec's own timestamp.
     */
    long presentationTimeUs;
    long x264Handle;
    private boolean encoderReady;
    byte[] videoFrameBuffer;
    byte[] audioFrameBuffer;
    /**
     * Timestamp of the last video sample sent out; it starts at -1 so that a first timestamp of 0
     * counts as increasing.
     */
    long lastPtsUs;
    boolean useX264;
    MediaCodec.BufferInfo videoBufferInfo;
    MediaCodec.BufferInfo audioBufferInfo;
    MediaCodec videoEncoder;

    public MediaEncoderCore(int videoWidth, int videoHeight, int videoBitRate, AudioConfig audioCfg, File outputFile,
            FileOutputStream videoStream, FileOutputStream audioStream, BaseMovieEncoder listener)
            throws IOException
    {
        this.hasAudio = false;
        this.isVivoDevice = false;
        this.listener = null;
        this.x264Handle = 0L;
        this.useX264 = false;
        this.encoderReady = false;
        // At least one of the three outputs must be given; otherwise construction fails before any
        // codec is created.
        if ((outputFile == null) && (videoStream == null) && (audioStream == null))
        {
            LeLogUtils.log(LogLevel.ERROR, "No video or audio stream!");
            throw new IOException("Output file or stream must be set!");
        }
        this.encoderReady = false;
        this.outputFile = outputFile;
        this.videoStream = videoStream;
        this.audioStream = audioStream;
        this.frameListenerHolder = null;
        this.encoderMode = 0;
        // encoderMode is fixed at 0 just above, so only EncoderUtils.useX264Encoder decides.
        this.useX264 = ((this.encoderMode == 1) || (EncoderUtils.useX264Encoder()));
        this.x264Handle = 0L;
        // The surface input created below requires this color format.
        int i = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        int j = 15;
        try
        {
            // x264 is used only together with a raw video stream; with just an output file, the
            // MediaCodec path and its input surface are set up even when useX264 is true.
            if ((videoStream != null) && (this.useX264))
            {
                LeLogUtils.log(LogLevel.INFO, "Encode video with x264");
                DebugLog.debug("CameraTextureDemo", "h264_encoder_init width " + videoWidth + "height " + videoHeight);
                // 15 fps.
                this.x264Handle = X264Encoder.h264_encoder_init(videoWidth, videoHeight, j, videoBitRate);
                LeLogUtils.log(LogLevel.INFO, "x264 video encoder start!");
            }
            else
            {
                this.videoBufferInfo = new MediaCodec.BufferInfo();
                this.audioBufferInfo = new MediaCodec.BufferInfo();
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
                // Requests the given bitrate, 20 fps and a key frame every second.
                format.setInteger("color-format", i);
                format.setInteger("bitrate", videoBitRate);
                format.setInteger("frame-rate", 20);
                format.setInteger("i-frame-interval", 1);
                DebugLog.info("CameraTextureDemo", "format: " + format + "bitRate " + videoBitRate);
                LeLogUtils.log(LogLevel.INFO, "Encode video with mediacodec");
                this.videoEncoder = MediaCodec.createEncoderByType("video/avc");
                // createInputSurface must follow configure and precede start.
                this.videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.inputSurface = this.videoEncoder.createInputSurface();
                this.videoEncoder.start();
                LeLogUtils.log(LogLevel.INFO, "Mediacodec video encoder start!");
            }
        }
        catch (Exception e)
        {
            LeLogUtils.log(LogLevel.ERROR, "Video encoder create failed: " + e.getMessage());
            // Any video codec setup failure is logged and rethrown unchecked, before the audio
            // codec, muxer or threads exist.
            throw new RuntimeException(e);
        }
        if (audioCfg != null)
        {
            j = 1;
            // Any channel config other than stereo is treated as mono.
            if (audioCfg.channelConfig == AudioFormat.CHANNEL_IN_STEREO)
            {
                j = 2;
            }
            // AAC-LC at 128 kbps; max-input-size comes from the capture buffer size, since
            // queueAudioData puts one whole capture buffer into one input buffer.
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", audioCfg.sampleRate, j);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("bitrate", 128000);
            format.setInteger("max-input-size", audioCfg.bufferSize);
            this.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            this.audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.audioEncoder.start();
            // Both buffer arrays are fetched once here; the audio drain thread replaces the output
            // array when the codec reports a change.
            this.audioInputBuffers = this.audioEncoder.getInputBuffers();
            this.audioOutputBuffers = this.audioEncoder.getOutputBuffers();
            this.hasAudio = true;
        }
        if (outputFile != null)
        {
            // Only an output file creates a muxer; with streams only, muxer stays null and the
            // drain threads write framed data to the streams.
            this.muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        // Track state is reset before the drain threads start, because they read these fields as
        // soon as they run.
        this.videoTrackIndex = -1;
        this.audioTrackIndex = -1;
        this.muxerStarted = false;
        this.videoTrackAdded = false;
        this.audioTrackAdded = false;
        stopRequested = false;
        this.lastPtsUs = -1L;
        videoThread = new VideoDrainThread(this);
        videoThread.start();
        // Without an audio codec no audio thread runs, and the video thread then skips waiting for
        // an audio track.
        if (this.hasAudio)
        {
            audioThread = new AudioDrainThread(this);
            audioThread.start();
        }
        DebugLog.debug("CameraTextureDemo", "setup encoder succeeded");
        String model = Build.MODEL;
        // Model check that both drain threads read right after the muxer starts.
        this.isVivoDevice = ((model.equalsIgnoreCase("vivo X5L")) || (model.equalsIgnoreCase("vivo Y23L")));
        this.listener = listener;
    }

    public final Surface getInputSurface()
    {
        return this.inputSurface;
    }

    public final void setPresentationTimeUs(long pts)
    {
        this.presentationTimeUs = pts;
    }

    public final void queueAudioData(byte[] buffer, int size, long pts)
    {
        // Waits up to 10 ms for a free input buffer; if none frees up, this audio data is dropped
        // without notice.
        this.audioInputIndex = this.audioEncoder.dequeueInputBuffer(10000L);
        if (this.audioInputIndex >= 0)
        {
            this.audioInputBuffer = this.audioInputBuffers[this.audioInputIndex];
            // Writes from position 0; size must not exceed the buffer capacity, or put throws.
            this.audioInputBuffer.position(0);
            this.audioInputBuffer.put(buffer, 0, size);
            // Flags are always 0, so end of stream is never signalled on input; the drain threads
            // stop on the stop flag instead.
            this.audioEncoder.queueInputBuffer(this.audioInputIndex, 0, size, pts, 0);
        }
    }

    public final long getX264Handle()
    {
        return this.x264Handle;
    }

    public final void stopEncoding()
    {
        // Set before joining so that each drain thread leaves its loop at its next idle poll.
        stopRequested = true;
        try
        {
            if (videoThread != null)
            {
                // Each join is bounded to 1 s; the codecs are released below whether or not the
                // threads have finished.
                videoThread.join(1000L);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (audioThread != null)
            {
                audioThread.join(1000L);
            }
        }
        catch (Exception ignored)
        {
        }
        if (this.videoEncoder != null)
        {
            try
            {
                // Video stop errors are logged and teardown continues; errors from the audio codec
                // calls below are not caught.
                this.videoEncoder.stop();
                this.videoEncoder.release();
                this.videoEncoder = null;
                LeLogUtils.log(LogLevel.INFO, "Video encoder stop!");
            }
            catch (Exception e)
            {
                LeLogUtils.log(LogLevel.ERROR, "Video encoder stop exception: " + e.getMessage());
            }
        }
        if (this.audioEncoder != null)
        {
            this.audioEncoder.stop();
            this.audioEncoder.release();
            this.audioEncoder = null;
        }
        if (this.x264Handle != 0L)
        {
            X264Encoder.h264_encoder_stop(this.x264Handle);
            this.x264Handle = 0L;
        }
        if (this.muxer != null)
        {
            try
            {
                // If the muxer was never started, stop throws; the error is logged and the
                // reference is cleared either way.
                this.muxer.stop();
                this.muxer.release();
            }
            catch (Exception e)
            {
                DebugLog.error("CameraTextureDemo", "Muxer close error. No data was written");
            }
            this.muxer = null;
        }
    }
}

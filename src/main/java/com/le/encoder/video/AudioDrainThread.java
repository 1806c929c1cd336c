/*
 * Drains AAC output from the MediaEncoderCore audio codec on its own thread and sends each encoded
 * buffer either into the shared MP4 muxer or, when there is no muxer, into the raw audio stream
 * with an 8-byte header. It reads and writes the core's package fields directly: the codec, its
 * BufferInfo and output buffer array, the track index and the muxer flags. Before any sample
 * reaches the muxer, this thread and VideoDrainThread must each add their track, and whichever
 * thread starts the muxer does so under the muxer lock. The loop ends only when the codec has no
 * output for one 10 ms poll after MediaEncoderCore.stopRequested is set.
 */
package com.le.encoder.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.le.utils.common.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioDrainThread extends Thread
{
    /**
     * The core whose package fields this thread reads and writes on every pass; it is set once and
     * not replaced.
     */
    final MediaEncoderCore encoder;

    public AudioDrainThread(MediaEncoderCore encoder)
    {
        this.encoder = encoder;
    }

    @Override
    public final void run()
    {
        while (true)
        {
            // Waits up to 10,000 µs; a non-negative result is an index into audioOutputBuffers,
            // and negative values are the status codes handled below.
            int encoderStatus = this.encoder.audioEncoder.dequeueOutputBuffer(this.encoder.audioBufferInfo, 10000L);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                // Exits only on an idle poll, so output still pending when stopEncoding sets the
                // flag is drained first; stopEncoding waits at most 1 s for that.
                if (MediaEncoderCore.stopRequested)
                {
                    return;
                }
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                // Refreshes the array shared through the core, which the index lookup further down
                // depends on.
                this.encoder.audioOutputBuffers = this.encoder.audioEncoder.getOutputBuffers();
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                MediaFormat newFormat = this.encoder.audioEncoder.getOutputFormat();
                DebugLog.info("CameraTextureDemo", "audio output format changed: " + newFormat);
                if (this.encoder.muxer != null)
                {
                    // Track registration and muxer start both lock on the muxer object, which the
                    // video thread also locks, so only one thread calls addTrack or start at a
                    // time.
                    synchronized (this.encoder.muxer)
                    {
                        this.encoder.audioTrackIndex = this.encoder.muxer.addTrack(newFormat);
                        this.encoder.audioTrackAdded = true;
                    }
                    // MediaMuxer accepts no tracks after start, so the muxer must not start until
                    // the video track exists too; this polls every 10 ms, and an interrupt only
                    // prints and keeps waiting.
                    while (!this.encoder.videoTrackAdded)
                    {
                        try
                        {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    synchronized (this.encoder.muxer)
                    {
                        // Whichever drain thread reaches this block second finds muxerStarted
                        // already true and skips the start.
                        if (!this.encoder.muxerStarted)
                        {
                            this.encoder.muxer.start();
                            this.encoder.muxerStarted = true;
                            // On the device models flagged at construction, a one-byte sample is
                            // written to the audio track right after start, using the shared
                            // BufferInfo with its size forced to 1.
                            if ((this.encoder.isVivoDevice) && (this.encoder.muxer != null))
                            {
                                ByteBuffer buf = ByteBuffer.wrap(new byte[1]);
                                this.encoder.audioBufferInfo.size = 1;
                                this.encoder.muxer.writeSampleData(this.encoder.audioTrackIndex, buf,
                                        this.encoder.audioBufferInfo);
                            }
                        }
                    }
                }
            }
            else if (encoderStatus < 0)
            {
                DebugLog.warn("CameraTextureDemo", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            }
            else
            {
                // Uses the array fetched in the constructor or refreshed on
                // INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer encodedData = this.encoder.audioOutputBuffers[encoderStatus];
                if (encodedData == null)
                {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // The AAC config is already carried by the track format, so it is not written as a
                // sample.
                if ((this.encoder.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    this.encoder.audioBufferInfo.size = 0;
                }
                if (MediaEncoderCore.stopRequested)
                {
                    // Marks the last sample once a stop is requested.
                    this.encoder.audioBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
                // Zero-size buffers, including config buffers zeroed above, are written nowhere
                // but are still released below.
                if (this.encoder.audioBufferInfo.size != 0)
                {
                    // Throws and ends this thread if a sample arrives while a muxer exists but has
                    // not been started.
                    if ((this.encoder.muxer != null) && (!this.encoder.muxerStarted))
                    {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // Limits the buffer to exactly offset to offset+size, so the muxer or the get
                    // call below reads only this sample.
                    encodedData.position(this.encoder.audioBufferInfo.offset);
                    encodedData.limit(this.encoder.audioBufferInfo.offset + this.encoder.audioBufferInfo.size);
                    if (this.encoder.muxer != null)
                    {
                        synchronized (this.encoder.muxer)
                        {
                            this.encoder.muxer.writeSampleData(this.encoder.audioTrackIndex, encodedData,
                                    this.encoder.audioBufferInfo);
                        }
                    }
                    else if (this.encoder.audioStream != null)
                    {
                        // Stream framing: bytes 0-3 are 00 00 00 01, bytes 4-7 the payload size as
                        // a big-endian int, then the payload; a 371-byte AAC frame gives len 379
                        // and size bytes 00 00 01 73.
                        int len = this.encoder.audioBufferInfo.size + 8;
                        // The frame buffer is kept on the core and only grows, so later smaller
                        // frames reuse it.
                        if ((this.encoder.audioFrameBuffer == null) || (this.encoder.audioFrameBuffer.length < len))
                        {
                            this.encoder.audioFrameBuffer = new byte[len];
                        }
                        encodedData.get(this.encoder.audioFrameBuffer, 8, this.encoder.audioBufferInfo.size);
                        this.encoder.audioFrameBuffer[0] = 0;
                        this.encoder.audioFrameBuffer[1] = 0;
                        this.encoder.audioFrameBuffer[2] = 0;
                        this.encoder.audioFrameBuffer[3] = 1;
                        this.encoder.audioFrameBuffer[4] = (byte) (this.encoder.audioBufferInfo.size >> 24 & 0xFF);
                        this.encoder.audioFrameBuffer[5] = (byte) (this.encoder.audioBufferInfo.size >> 16 & 0xFF);
                        this.encoder.audioFrameBuffer[6] = (byte) (this.encoder.audioBufferInfo.size >> 8 & 0xFF);
                        this.encoder.audioFrameBuffer[7] = (byte) (this.encoder.audioBufferInfo.size & 0xFF);
                        try
                        {
                            // A failed write only prints the stack trace; the frame is lost and
                            // draining continues.
                            this.encoder.audioStream.write(this.encoder.audioFrameBuffer, 0, len);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Every dequeued index is returned to the codec, whether or not it was written, so
                // the codec keeps free output buffers.
                this.encoder.audioEncoder.releaseOutputBuffer(encoderStatus, false);
                if (this.encoder.frameListenerHolder != null)
                {
                    VideoFrameListener frameListener = this.encoder.frameListenerHolder;
                }
            }
        }
    }
}

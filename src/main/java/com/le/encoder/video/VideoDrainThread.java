/*
 * Moves encoded H.264 out of the video encoder on its own thread, in one of two modes chosen once
 * at start. With MediaCodec, it drains the codec, restamps each buffer with
 * MediaEncoderCore.presentationTimeUs forced to increase, and sends it to the muxer or, as framed
 * records, to the raw video stream; muxer start is coordinated with AudioDrainThread through the
 * shared track flags and the muxer lock. With x264, it polls the native encoder for encoded data,
 * splits a key frame's leading parameter bytes from the frame, and writes both as framed records
 * carrying timestamps queued by the render side. Both modes end once
 * MediaEncoderCore.stopRequested is set.
 */
package com.le.encoder.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.le.encoder.sw.X264Encoder;
import com.le.utils.common.DebugLog;
import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LogLevel;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class VideoDrainThread extends Thread
{
    final MediaEncoderCore encoder;

    public VideoDrainThread(MediaEncoderCore encoder)
    {
        this.encoder = encoder;
    }

    @Override
    public final void run()
    {
        // The MediaCodec branch runs unless there is a raw video stream and x264 is selected, the
        // same condition the core's constructor used to pick the encoder.
        if ((this.encoder.videoStream == null) || (!this.encoder.useX264))
        {
            DebugLog.debug("CameraTextureDemo", "mediacodec encoder  ");
            // stopRequested is checked here only once, at thread start; end of input is not
            // signalled later in this method.
            if (MediaEncoderCore.stopRequested)
            {
                this.encoder.videoEncoder.signalEndOfInputStream();
            }
            // Output buffers are held in a local here, while the audio thread keeps its array on
            // the core.
            ByteBuffer[] encoderOutputBuffers = this.encoder.videoEncoder.getOutputBuffers();
            while (true)
            {
                int encoderStatus;
                try
                {
                    // Waits up to 10,000 µs; a codec exception reports onEncoderError to the
                    // listener and ends the thread.
                    encoderStatus = this.encoder.videoEncoder.dequeueOutputBuffer(this.encoder.videoBufferInfo,
                            10000L);
                }
                catch (Exception e)
                {
                    LeLogUtils.log(LogLevel.ERROR, "Video encoder queue output buffer failed: " + e.getMessage());
                    if (this.encoder.listener != null)
                    {
                        this.encoder.listener.onEncoderError();
                    }
                    return;
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
                {
                    // Leaves only on an idle poll after a stop request, so pending output is
                    // drained first.
                    if (MediaEncoderCore.stopRequested)
                    {
                        return;
                    }
                }
                else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    encoderOutputBuffers = this.encoder.videoEncoder.getOutputBuffers();
                }
                else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    MediaFormat newFormat = this.encoder.videoEncoder.getOutputFormat();
                    DebugLog.info("CameraTextureDemo", "encoder output format changed: " + newFormat);
                    if (this.encoder.muxer != null)
                    {
                        // Adding the track under the muxer lock keeps it from overlapping the
                        // audio thread's addTrack.
                        synchronized (this.encoder.muxer)
                        {
                            this.encoder.videoTrackIndex = this.encoder.muxer.addTrack(newFormat);
                            this.encoder.videoTrackAdded = true;
                        }
                        // Polls every 10 ms for the audio track only when there is an audio codec,
                        // because MediaMuxer rejects tracks added after start.
                        if (this.encoder.hasAudio)
                        {
                            while (!this.encoder.audioTrackAdded)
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

                        }
                        synchronized (this.encoder.muxer)
                        {
                            // Whichever drain thread gets here first starts the muxer; the other
                            // finds muxerStarted set and skips the start.
                            if (!this.encoder.muxerStarted)
                            {
                                this.encoder.muxer.start();
                                this.encoder.muxerStarted = true;
                                // On the flagged device models, writes the same one-byte audio
                                // sample the audio thread would, using the audio track index and
                                // the audio BufferInfo.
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
                    DebugLog.warn("CameraTextureDemo",
                            "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                }
                else
                {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null)
                    {
                        LeLogUtils.log(LogLevel.ERROR, "Video encoderOutputBuffer " + encoderStatus + " was null");
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    int flags = this.encoder.videoBufferInfo.flags;
                    // Zero-size buffers are only released; each non-empty one is restamped before
                    // it is written.
                    if (this.encoder.videoBufferInfo.size != 0)
                    {
                        // A sample that arrives while a muxer exists but has not started throws
                        // and ends this thread.
                        if ((this.encoder.muxer != null) && (!this.encoder.muxerStarted))
                        {
                            throw new RuntimeException("muxer hasn't started");
                        }
                        encodedData.position(this.encoder.videoBufferInfo.offset);
                        encodedData.limit(this.encoder.videoBufferInfo.offset + this.encoder.videoBufferInfo.size);
                        // The codec's own timestamp is replaced by the latest one from the render
                        // side and then forced to increase: with lastPtsUs 500,000 and a new value
                        // of 500,000, it becomes 510,000.
                        this.encoder.videoBufferInfo.presentationTimeUs = this.encoder.presentationTimeUs;
                        if (this.encoder.videoBufferInfo.presentationTimeUs <= this.encoder.lastPtsUs)
                            this.encoder.videoBufferInfo.presentationTimeUs = (this.encoder.lastPtsUs + 10000L);
                        this.encoder.lastPtsUs = this.encoder.videoBufferInfo.presentationTimeUs;
                        // Without an output file, every sample goes to the stream; with a file,
                        // codec config buffers go to the stream if there is one, and all other
                        // samples go to the muxer.
                        if ((this.encoder.outputFile == null)
                                || ((this.encoder.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0))
                        {
                            if (this.encoder.videoStream != null)
                            {
                                // Record layout: 00 00 00 01, then pts in ms and payload size as
                                // big-endian ints, then the payload; presentationTimeUs 1,234,000
                                // gives pts 1234, bytes 00 00 04 D2, and a 5,000-byte payload
                                // gives len 5012.
                                int len = this.encoder.videoBufferInfo.size + 12;
                                int pts = (int) (this.encoder.videoBufferInfo.presentationTimeUs / 1000L);
                                // The buffer is reused across frames and grows only when a record
                                // is larger.
                                if ((this.encoder.videoFrameBuffer == null)
                                        || (this.encoder.videoFrameBuffer.length < len))
                                {
                                    this.encoder.videoFrameBuffer = new byte[len];
                                }
                                encodedData.get(this.encoder.videoFrameBuffer, 12, this.encoder.videoBufferInfo.size);
                                this.encoder.videoFrameBuffer[0] = 0;
                                this.encoder.videoFrameBuffer[1] = 0;
                                this.encoder.videoFrameBuffer[2] = 0;
                                this.encoder.videoFrameBuffer[3] = 1;
                                this.encoder.videoFrameBuffer[4] = (byte) (pts >> 24 & 0xFF);
                                this.encoder.videoFrameBuffer[5] = (byte) (pts >> 16 & 0xFF);
                                this.encoder.videoFrameBuffer[6] = (byte) (pts >> 8 & 0xFF);
                                this.encoder.videoFrameBuffer[7] = (byte) (pts & 0xFF);
                                this.encoder.videoFrameBuffer[8] = (byte) (this.encoder.videoBufferInfo.size >> 24 & 0xFF);
                                this.encoder.videoFrameBuffer[9] = (byte) (this.encoder.videoBufferInfo.size >> 16 & 0xFF);
                                this.encoder.videoFrameBuffer[10] = (byte) (this.encoder.videoBufferInfo.size >> 8 & 0xFF);
                                this.encoder.videoFrameBuffer[11] = (byte) (this.encoder.videoBufferInfo.size & 0xFF);
                                try
                                {
                                    // A failed write is printed and the record is lost; draining
                                    // goes on.
                                    this.encoder.videoStream.write(this.encoder.videoFrameBuffer, 0, len);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            int flags2 = this.encoder.videoBufferInfo.flags;
                            if (this.encoder.muxer != null)
                            {
                                // Writes with the restamped BufferInfo; the started state was
                                // checked above.
                                this.encoder.muxer.writeSampleData(this.encoder.videoTrackIndex, encodedData,
                                        this.encoder.videoBufferInfo);
                            }
                        }
                    }
                    // Each dequeued index is released, written or not, so the codec keeps free
                    // output buffers.
                    this.encoder.videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    if (this.encoder.frameListenerHolder != null)
                    {
                        VideoFrameListener frameListener = this.encoder.frameListenerHolder;
                        long pts = this.encoder.lastPtsUs;
                    }
                }
            }
        }
        else
        {
            DebugLog.debug("CameraTextureDemo", "x264 encoder  ");
        }
        // x264 mode polls until stop is requested; output still inside the native encoder at that
        // moment is not fetched by this loop.
        while (MediaEncoderCore.stopRequested == false)
        {
            // A new 2 MiB buffer is allocated on each pass and filled by the native call; a count
            // of 0 or less sends the loop to the 50 ms sleep below.
            byte[] sendBuf = new byte[2097152];
            int sendSize = X264Encoder.h264_encoder_get_streaming(this.encoder.x264Handle, sendBuf);
            DebugLog.debug("CameraTextureDemo", "==encoder : stream len =  " + sendSize);
            if (sendSize > 0)
            {
                boolean isKeyFrame = false;
                boolean hasSei = false;
                // The data counts as starting with parameter bytes when it opens with 00 00 00 01
                // followed by 103, the value this code treats as SPS.
                boolean hasSps = (sendBuf[0] == 0) && (sendBuf[1] == 0) && (sendBuf[2] == 0)
                        && (sendBuf[3] == 1) && (sendBuf[4] == 103);
                // length of the leading SPS/PPS part, and the key frame offset when an SEI sits in between
                int spsPpsLen = 0;
                int keyFramePos = 0;
                if (hasSps)
                {
                    DebugLog.debug("CameraTextureDemo", "hasSps ");
                    // Looks for the 3-byte start code 00 00 01 followed by 6; if found, the bytes
                    // before it are taken as the parameter part and hasSei is set. Stopping 4
                    // bytes before the end keeps i+3 in range.
                    for (int i = 1; i < sendSize - 4; i++)
                    {
                        if ((sendBuf[i] == 0) && (sendBuf[(i + 1)] == 0) && (sendBuf[(i + 2)] == 1)
                                && (sendBuf[(i + 3)] == 6))
                        {
                            hasSei = true;
                            spsPpsLen = i;
                            DebugLog.debug("CameraTextureDemo", "find  SEI " + i);
                            break;
                        }

                    }

                    int j = 1;
                    // Then looks for 00 00 01 followed by 101 as the key frame start: with an SEI
                    // its index becomes keyFramePos, otherwise it ends the parameter part. Without
                    // a match, isKeyFrame stays false and no parameter record is written.
                    while (j < sendSize - 4)
                    {
                        if ((sendBuf[j] == 0) && (sendBuf[(j + 1)] == 0) && (sendBuf[(j + 2)] == 1)
                                && (sendBuf[(j + 3)] == 101))
                        {
                            if (hasSei)
                            {
                                keyFramePos = j;
                            }
                            else
                            {
                                spsPpsLen = j;
                            }
                            DebugLog.debug("CameraTextureDemo",
                                    "find  keyframe spspps " + spsPpsLen + "seipos " + keyFramePos);
                            isKeyFrame = true;
                            break;
                        }

                        j++;
                    }
                }

                byte[] spspps = new byte[spsPpsLen + 12];
                // Takes the next timestamp handed to queueTimestamp by the render side and divides
                // it by 1000, so 66,000 becomes a pts of 66.
                int pts = (int) (this.encoder.listener.pollTimestamp() / 1000L);
                // For a key frame, the leading spsPpsLen bytes go out as their own record with the
                // same 12-byte header layout as the MediaCodec stream records.
                if (isKeyFrame)
                {
                    DebugLog.debug("CameraTextureDemo", "pos  " + spsPpsLen);
                    System.arraycopy(sendBuf, 0, spspps, 12, spsPpsLen);
                    spspps[0] = 0;
                    spspps[1] = 0;
                    spspps[2] = 0;
                    spspps[3] = 1;
                    spspps[4] = (byte) (pts >> 24 & 0xFF);
                    spspps[5] = (byte) (pts >> 16 & 0xFF);
                    spspps[6] = (byte) (pts >> 8 & 0xFF);
                    spspps[7] = (byte) (pts & 0xFF);
                    spspps[8] = (byte) (spsPpsLen >> 24 & 0xFF);
                    spspps[9] = (byte) (spsPpsLen >> 16 & 0xFF);
                    spspps[10] = (byte) (spsPpsLen >> 8 & 0xFF);
                    spspps[11] = (byte) (spsPpsLen & 0xFF);
                    try
                    {
                        if (this.encoder.videoStream != null)
                        {
                            this.encoder.videoStream.write(spspps, 0, spsPpsLen + 12);
                            DebugLog.debug("CameraTextureDemo", "spspps: %d " + spsPpsLen);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // With an SEI, the frame starts at the key frame, so the SEI bytes between
                // spsPpsLen and keyFramePos are in neither record; otherwise a key frame starts
                // after the parameter part, and any other data starts at 0.
                int frame_len = sendSize;
                int start_pos = 0;
                if (hasSei)
                {
                    start_pos = keyFramePos;
                    frame_len = sendSize - keyFramePos;
                }
                else if (isKeyFrame)
                {
                    start_pos = spsPpsLen;
                    frame_len = sendSize - spsPpsLen;
                }
                // Key frames get a 13-byte header whose length field is frame_len+1 and whose byte
                // 12 is 0; others get 12 bytes. With sendSize 5000, no SEI and the key frame at
                // 30, the parameter record is 42 bytes, frame_len is 4970, the frame record is
                // 4983 bytes and its length bytes are 00 00 13 6B.
                byte[] frame_buf = new byte[frame_len + (isKeyFrame ? 13 : 12)];
                System.arraycopy(sendBuf, start_pos, frame_buf, isKeyFrame ? 13 : 12, frame_len);
                frame_buf[0] = 0;
                frame_buf[1] = 0;
                frame_buf[2] = 0;
                frame_buf[3] = 1;
                frame_buf[4] = (byte) (pts >> 24 & 0xFF);
                frame_buf[5] = (byte) (pts >> 16 & 0xFF);
                frame_buf[6] = (byte) (pts >> 8 & 0xFF);
                frame_buf[7] = (byte) (pts & 0xFF);
                if (isKeyFrame)
                {
                    // Precedence makes this (1 + frame_len) shifted, so the length covers the 0
                    // byte at index 12 plus the frame.
                    frame_buf[8] = (byte) (1 + frame_len >> 24 & 0xFF);
                    frame_buf[9] = (byte) (1 + frame_len >> 16 & 0xFF);
                    frame_buf[10] = (byte) (1 + frame_len >> 8 & 0xFF);
                    frame_buf[11] = (byte) (1 + frame_len & 0xFF);
                    frame_buf[12] = (byte) (0 & 0xFF);
                }
                else
                {
                    frame_buf[8] = (byte) (frame_len >> 24 & 0xFF);
                    frame_buf[9] = (byte) (frame_len >> 16 & 0xFF);
                    frame_buf[10] = (byte) (frame_len >> 8 & 0xFF);
                    frame_buf[11] = (byte) (frame_len & 0xFF);
                }
                try
                {
                    if (this.encoder.videoStream != null)
                    {
                        // Nothing is written when there is no video stream; write errors are
                        // printed and the record is dropped.
                        this.encoder.videoStream.write(frame_buf, 0, frame_len + (isKeyFrame ? 13 : 12));
                        DebugLog.debug("CameraTextureDemo", "frame_len: %d " + frame_len);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // Nothing was ready, so the loop waits 50 ms before polling again; an
                    // interrupt is only printed.
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

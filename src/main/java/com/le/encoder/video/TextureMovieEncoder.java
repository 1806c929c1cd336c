/*
 * Renders camera texture frames into the video encoder that MediaEncoderCore selects, as a
 * BaseMovieEncoder subclass. With a zero x264 handle, frames are drawn onto the codec's input
 * surface and submitted with swapBuffers; with a nonzero handle, they are drawn to an offscreen
 * surface, read back as RGBA, converted to YUV and passed to x264 along with a queued timestamp.
 * prepareEncoder must run before the other handlers, handleUpdateSharedContext rebuilds the EGL
 * objects for a new shared context, and releaseEncoder frees them.
 */
package com.le.encoder.video;

import android.opengl.GLES20;

import com.le.audio.AudioConfig;
import com.le.encoder.BaseMovieEncoder;
import com.le.encoder.EncoderUtils;
import com.le.encoder.sw.X264Encoder;
import com.le.utils.common.DebugLog;
import com.le.utils.common.StreamDelayTracker;
import com.le.utils.gles.EglCore;
import com.le.utils.gles.EglObject;
import com.le.utils.gles.EglSurfaceBase;
import com.le.utils.gles.FullFrameRect;
import com.le.utils.gles.GlUtil;
import com.le.utils.gles.OffscreenSurface;
import com.le.utils.gles.ProgramType;
import com.le.utils.gles.Texture2dProgram;
import com.le.utils.gles.WindowSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class TextureMovieEncoder extends BaseMovieEncoder
{
    private EglSurfaceBase renderer;
    private EglCore windowSurface;
    private FullFrameRect textureDrawer;
    private int textureId;
    private ByteBuffer rgbaBuffer;
    private ByteBuffer yuvBuffer;

    @Override
    protected final void prepareEncoder(EglObject eglcontext, int encodeWidth, int encodeHeight, int encodeBitRate,
            AudioConfig cfg, File outputFile, FileOutputStream videoStream, FileOutputStream audioStream)
    {
        try
        {
            // The direct RGBA buffer holds four bytes per pixel for glReadPixels; the YUV buffer
            // is heap-backed because array() is called on it later, and holds 1.5 bytes per pixel:
            // 640x480 gives 1,228,800 and 460,800 bytes.
            rgbaBuffer = ByteBuffer.allocateDirect(encodeWidth * encodeHeight * 4);
            yuvBuffer = ByteBuffer.allocate((encodeWidth * encodeHeight * 3) / 2);
            encoderCore = new MediaEncoderCore(encodeWidth, encodeHeight, encodeBitRate, cfg, outputFile, videoStream,
                    audioStream, this);
            // A nonzero handle selects the software path for every later branch in this class.
            x264Handle = encoderCore.getX264Handle();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        if (encoderListener != null)
        {
            encoderListener.onEncoderCreated(this);
        }
        windowSurface = new EglCore(eglcontext, EglCore.FLAG_RECORDABLE);
        if (x264Handle == 0L)
        {
            renderer = new WindowSurface(windowSurface, encoderCore.getInputSurface());
        }
        else
        {
            renderer = new OffscreenSurface(windowSurface, encodeConfig.width, encodeConfig.height);
        }
        // The surface is made current before the program is built, since GL program creation needs
        // a current context.
        renderer.makeCurrent();
        if (x264Handle == 0L)
        {
            textureDrawer = new FullFrameRect(new Texture2dProgram(ProgramType.TEXTURE_2D));
        }
        else
        {
            // The software path uses the up-down flip program, because its pixels come back
            // through glReadPixels rather than through the codec surface.
            textureDrawer = new FullFrameRect(new Texture2dProgram(ProgramType.TEXTURE_2D_UPDOWN_FLIP));
        }
    }

    @Override
    protected final void handleFrameAvailable(float[] texMatrix, long pts)
    {
        long videoPts;
        // Frames are dropped while paused, before start when waiting for it, or while EncoderUtils
        // reports encode state 0.
        if ((paused) || ((waitForStart) && (!started)) || (EncoderUtils.getEncodeState() == 0))
        {
            return;
        }
        // The first accepted frame fixes startTimestamp and gets videoPts 0; later frames get
        // their offset divided by 1,000,000, so a pts 66,000,000 past the start gives 66.
        if (startTimestamp < 0L)
        {
            startTimestamp = pts;
            videoPts = 0L;
        }
        else
        {
            videoPts = (pts - startTimestamp) / 1000000L;
        }
        DebugLog.debug("TextureMovieEncoder", "video pts " + videoPts);
        StreamDelayTracker.transferTiming(pts, videoPts);
        textureDrawer.drawFrame(textureId, texMatrix, encodeConfig.width, encodeConfig.height);
        // Must be set before the MediaCodec drain thread stamps its next output buffer with it.
        encoderCore.setPresentationTimeUs(getPresentationTimeUs());
        if (x264Handle != 0L)
        {
            // RGBA bytes match the four-byte-per-pixel rgbaBuffer.
            GLES20.glReadPixels(0, 0, encodeConfig.width, encodeConfig.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    rgbaBuffer);
            GlUtil.checkGlError("glReadPixels");
            // Rewinds so the conversion starts reading at the first pixel.
            rgbaBuffer.rewind();
            EncoderUtils.rgbaToYuv(rgbaBuffer, yuvBuffer, encodeConfig.width, encodeConfig.height);
            DebugLog.debug("TextureMovieEncoder", "set YUV frame ");
            // Queued as videoPts times 1000, so 66 becomes 66,000, which VideoDrainThread polls
            // and divides by 1000 for its record header; it is queued before the encode call, even
            // if that call fails.
            queueTimestamp(videoPts * 1000L);
            int ret = X264Encoder.h264_encoder_set_yuv(x264Handle, yuvBuffer.array(), encodeConfig.width,
                    encodeConfig.height);
            // Only a zero return counts the frame through onVideoFrame; any other value skips it.
            if (ret == 0)
            {
                onVideoFrame(videoPts);
            }
            else
            {
                DebugLog.debug("TextureMovieEncoder", "--skip video pts " + videoPts);
            }
        }
        else
        {
            onVideoFrame(videoPts);
            // swapBuffers hands the drawn frame to the codec through its input surface.
            renderer.swapBuffers();
        }
    }

    @Override
    protected final void setTextureId(int textureId)
    {
        this.textureId = textureId;
    }

    @Override
    protected final void handleUpdateSharedContext(EglObject eglcontext)
    {
        DebugLog.info("TextureMovieEncoder", "handleUpdatedSharedContext " + eglcontext);
        // The old surface, program and context are torn down before a context sharing the new one
        // is created.
        renderer.releaseEglSurface();
        textureDrawer.release(false);
        windowSurface.release();
        windowSurface = new EglCore(eglcontext, EglCore.FLAG_RECORDABLE);
        if (x264Handle == 0L)
        {
            // The hardware path recreates its window surface on the same codec surface, while the
            // software path builds a new offscreen surface.
            renderer.recreate(windowSurface);
        }
        else
        {
            renderer = new OffscreenSurface(windowSurface, encodeConfig.width, encodeConfig.height);
        }
        renderer.makeCurrent();
        if (x264Handle == 0L)
        {
            textureDrawer = new FullFrameRect(new Texture2dProgram(ProgramType.TEXTURE_2D));
        }
        else
        {
            textureDrawer = new FullFrameRect(new Texture2dProgram(ProgramType.TEXTURE_2D_UPDOWN_FLIP));
        }
    }

    @Override
    protected final void onStopRecording()
    {
    }

    @Override
    protected final void releaseEncoder()
    {
        // Each object is nulled after release, so a second call does nothing; the encoder core is
        // not touched here.
        if (renderer != null)
        {
            renderer.release();
            renderer = null;
        }
        if (textureDrawer != null)
        {
            textureDrawer.release(false);
            textureDrawer = null;
        }
        if (windowSurface != null)
        {
            windowSurface.release();
            windowSurface = null;
        }
    }
}

/*
 * Runs on the encoder's looper thread and turns message codes into calls on a MovieEncoderBase.
 * Code 0 starts with an EncodeConfig, 1 stops, 2 encodes a frame, 3 runs a command and 4 passes a
 * new EGL context. Code 5 quits the looper, 7 and 8 turn flushing on and off, 10 relays a status,
 * 11 flushes and 6 does nothing; any other code throws.
 */
package com.le.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.le.audio.AudioRecorder;
import com.le.utils.common.LogUtils;
import com.le.utils.gles.EglObject;

import java.lang.ref.WeakReference;

public final class EncoderHandler extends Handler
{

    /**
     * Weak, so the handler does not keep the encoder alive; once it is collected, messages are
     * logged and dropped.
     */
    private WeakReference encoderRef;

    public EncoderHandler(MovieEncoderBase encoder)
    {
        encoderRef = new WeakReference(encoder);
    }

	@Override
	public final void handleMessage(Message message) {
		int what = message.what;
		Object obj = message.obj;
		MovieEncoderBase encoder = (MovieEncoderBase) encoderRef
				.get();
		if (encoder == null) {
			LogUtils.warn("MovieEncoderBase",
					"EncoderHandler.handleMessage: encoder is null");

		} else {

			switch (what) {

			case 0:
				EncodeConfig encodeConfig = (EncodeConfig) obj;
				encoder.flushing = false;
				// Audio is prepared only with file output, and if AudioRecorder fails to prepare,
				// listeners get 1001 and video is never prepared. Success reports 1000; an
				// exception from prepareEncoder reports 1003 after stopping.
				if (encoder.hasOutputFiles) {
					encoder.muxerHolder = AudioRecorder
							.getInstance();
					encoder.started = encoder.muxerHolder
							.prepare();
					if (!encoder.started) {
						encoder.notifyListeners(1001);
						return;
					}
					encoder.eglContextHolder = encoder.muxerHolder
							.getFormat();
				}
				try {
					encoder.prepareEncoder(encodeConfig.eglContext,
							encodeConfig.width, encodeConfig.height,
							encodeConfig.bitRate,
							encoder.eglContextHolder,
							encodeConfig.outputFile,
							encodeConfig.primaryStream,
							encodeConfig.secondaryStream);
				} catch (Exception exception) {
					encoder.flushing = true;
					encoder.handleStopRecording();
					encoder.notifyListeners(1003);
					return;
				}

				encoder.notifyListeners(1000);
				return;

			case 2:
				// Rebuilds the 64-bit timestamp that submitFrame split into arg1 (high) and arg2
				// (low). The mask stops a negative low half such as 0x80000000 from sign-extending
				// over the high bits.
				long l = (long) message.arg1
						<< 32
						| (long) message.arg2
						& 0xffffffffL;
				encoder.encodeFrame((float[]) obj, l);

				return;

			case 1:
				encoder.handleStopRecording();

				return;
			case 4:
				EglObject eglContext = (EglObject) message.obj;
				encoder.handleEglContext(eglContext);

				return;

			case 7:
				encoder.flushing = true;

				return;

			case 8:
				encoder.flushing = false;

				return;

			case 3:
				int i1 = message.arg1;
				encoder.handleCommand(i1);

				return;

			case 5:
				Looper.myLooper().quit();

				return;

			case 11:
				encoder.onFlush();

				return;

			case 10:
				Integer integer = (Integer) message.obj;
				// Statuses are offset by 2000, so the 1 sent by requestSync reaches listeners as
				// 2001.
				encoder.notifyListeners(2000 + integer.intValue());

				return;

			default:
				throw new RuntimeException("Unhandled msg what=" + what);

			case 6:

				return;
			}
		}
	}
}

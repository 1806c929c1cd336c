/*
 * Loops while recording: it reads one buffer from the AudioRecord, writes it to the dump file when
 * that is enabled, and passes it with its duration in microseconds to the encoder's writeFrame.
 */
package com.le.audio;

import com.le.utils.common.LogUtil;
import com.le.utils.gles.FileUtils;

final class EncodeThread extends Thread {
	final AudioRecorder owner;

	EncodeThread(AudioRecorder paramAudioRecorder) {
		this.owner = paramAudioRecorder;
	}

	@Override
	public final void run() {
		LogUtil.debug("TAG", "allen start RUN");
		// The second buffer stays zero and is the silence used whenever a read yields nothing.
		byte[] arrayOfByte1 = new byte[this.owner.bufferSize];
		byte[] arrayOfByte2 = new byte[this.owner.bufferSize];
		for (int i = 0; i < this.owner.bufferSize; i++) {
			arrayOfByte2[i] = 0;
		}
		this.owner.startTime = System.nanoTime();
		while (this.owner.recording) {
			int read;
			if (this.owner.audioRecord != null) {
				read = this.owner.audioRecord.read(arrayOfByte1, 0, this.owner.bufferSize);
			} else {
				read = 0;
			}
			long duration;
			if (read <= 0) {
				// no audio read: feed a silent buffer, paced to real time
				System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 0, this.owner.bufferSize);
				read = this.owner.bufferSize;
				duration = AudioRecorder.computeFrameDuration(read, this.owner.format);
				// wait is the buffer's duration minus the microseconds since startTime, capped at
				// one second, then slept in milliseconds; for example, 46439 µs with 10000 µs
				// elapsed sleeps 36 ms. Resetting startTime afterwards times each silent buffer
				// from the end of the previous one.
				long wait = duration - (System.nanoTime() - this.owner.startTime) / 1000L;
				if (wait > 1000000L) {
					wait = 1000000L;
				}
				if (wait > 0L) {
					try {
						Thread.sleep(wait / 1000L);
					} catch (Exception localException) {
					}
				}
				this.owner.startTime = System.nanoTime();
			} else {
				duration = AudioRecorder.computeFrameDuration(read, this.owner.format);
			}
			if (AudioRecorder.dumpEnabled) {
				FileUtils.writeBytes(this.owner.dumpStream, arrayOfByte1, read);
			}
			this.owner.encoder.writeFrame(arrayOfByte1, read, duration);
		}
		LogUtil.debug("TAG", "run stop");
	}
}

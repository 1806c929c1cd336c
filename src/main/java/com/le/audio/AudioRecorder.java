/*
 * Captures microphone PCM and feeds it to a MovieEncoderBase on its own threads. prepare opens an
 * AudioRecord, or fills format with fixed defaults when none opens. startRecord sets recording and
 * starts RecordStarter, which begins capture, and EncodeThread, which loops handing buffers to the
 * encoder. stopRecord clears the flag, waits for EncodeThread, then stops and releases the
 * recorder. Those threads read the package-private fields recording, audioRecord, bufferSize,
 * format, encoder, dumpStream and startTime directly.
 */
package com.le.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.le.encoder.MovieEncoderBase;
import com.le.utils.common.LogUtil;
import com.le.utils.gles.FileUtils;

import java.io.FileOutputStream;

public final class AudioRecorder implements Thread.UncaughtExceptionHandler {

	private EncodeThread encodeThread;
	private RecordStarter recordThread;
	AudioRecord audioRecord;

	@Override
	public final void uncaughtException(Thread paramThread, Throwable paramThrowable) {
		LogUtil.error("AudioRecorder", "Record Thread catch" + paramThread + " exception: " + paramThrowable);
		this.encoder.signalStop();
	}

	/**
	 * Turns a byte count into microseconds: bytes × 1,000,000 / sampleRate, halved once for stereo
	 * and once for 16-bit samples. For 4096 bytes at 44100 Hz mono 16-bit, 4,096,000,000 / 44100 =
	 * 92879, halved to 46439 µs, the length of 2048 samples.
	 */
	public static long computeFrameDuration(int paramInt, AudioParams paramParams) {
		long l = paramInt * 1000000L / paramParams.sampleRate;
		if (paramParams.channelConfig == AudioFormat.CHANNEL_IN_STEREO)
			l /= 2L;
		if (paramParams.audioFormat == AudioFormat.ENCODING_PCM_16BIT)
			l /= 2L;
		return l;
	}

	public static AudioRecorder getInstance() {
		if (instance == null)
			instance = new AudioRecorder();
		return instance;
	}

	/**
	 * Tries each encoding and channel pair at 44100 Hz and returns the first AudioRecord that
	 * reaches STATE_INITIALIZED, copying its parameters into format; records that fail to
	 * initialise are released. format is replaced even when nothing succeeds, so prepare can fill
	 * in its fallback values.
	 */
	private AudioRecord createAudioRecord() {
		this.sampleRate = 44100;
		this.format = new AudioParams();
		for (short audioFormat : encodingFormats) {
			for (short channelConfig : channelConfigs) {
				try {
					this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);

					// A rejected combination yields no buffer size, so the next pair is tried.
					if (this.bufferSize == AudioRecord.ERROR_BAD_VALUE) {
						continue;
					}

					AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, this.sampleRate,
							channelConfig, audioFormat, this.bufferSize);
					if (record.getState() == AudioRecord.STATE_INITIALIZED) {

						this.format.sampleRate = this.sampleRate;
						this.format.audioFormat = audioFormat;
						this.format.channelConfig = channelConfig;
						this.format.bufferSize = this.bufferSize;

						return record;
					}
					record.release();
				} catch (Exception e) {
					LogUtil.debug("AUDIO", this.sampleRate + "Exception, keep trying." + e);
				}
			}
		}
		return null;
	}

	public AudioRecorder() {
		audioRecord = null;
		recording = false;
	}

	/**
	 * A missing AudioRecord is only logged; EncodeThread then sends silence instead of failing.
	 */
	public final int startRecord(MovieEncoderBase encoder) {
		LogUtil.debug("AudioRecorder", "startRecord!");
		if (this.audioRecord == null) {
			LogUtil.error("AudioRecorder", "AudioRecord initialise failed");
		}

		this.encoder = encoder;

		if (dumpEnabled) {
			this.dumpStream = FileUtils.createOutputStream("/sdcard/dumpAudio.pcm");
		}

		// recording must be true before EncodeThread starts, or its loop would exit at once.
		this.recording = true;

		this.recordThread = new RecordStarter(this);
		this.recordThread.start();

		this.encodeThread = new EncodeThread(this);
		this.encodeThread.setUncaughtExceptionHandler(this);
		this.encodeThread.start();

		return 0;
	}

	public final AudioParams getFormat() {
		return this.format;
	}

	public final boolean prepare() {
		this.audioRecord = createAudioRecord();
		if (this.audioRecord == null) {
			// fall back to 44.1 kHz mono 16-bit with a fixed buffer
			LogUtil.error("AudioRecorder", "AudioRecord initialise failed");
			this.format.sampleRate = 44100;
			this.format.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			this.format.channelConfig = AudioFormat.CHANNEL_IN_MONO;
			this.bufferSize = 4096;
			this.format.bufferSize = this.bufferSize;
		}

		// Returns true even when the fallback was used.
		return true;
	}

	public final int stopRecord() {
		LogUtil.info("TAG", "audio stopRecord!");
		this.recording = false;

		// Joining before release keeps the encode loop from reading an AudioRecord that has been
		// stopped.
		if ((this.encodeThread != null) && (this.encodeThread.isAlive()))
			try {
				this.encodeThread.join();
			} catch (Exception localException) {
			}
		if (this.audioRecord != null) {
			this.audioRecord.stop();
			this.audioRecord.release();
		}

		if (dumpEnabled) {
			FileUtils.closeStream(this.dumpStream);
		}

		return 0;
	}

	static boolean dumpEnabled = false;
	private static int[] sampleRates = { 8000, 11025, 22050, 44100 };

	AudioParams format;
	int bufferSize;
	boolean recording = false;
	MovieEncoderBase encoder;
	FileOutputStream dumpStream;
	private static AudioRecorder instance;
	private int sampleRate;

	private static short[] channelConfigs = { AudioFormat.CHANNEL_IN_MONO };
	private static short[] encodingFormats = {
												AudioFormat.ENCODING_PCM_16BIT, };

	long startTime;
}

/*
 * Runs one RTMP push as up to two independent layers chosen by the builder. On start, the video
 * layer creates a 1 MiB in-process pipe and starts an H264Packetizer on its read end. It then
 * hands the write end to the camera source as the encoder's output file. The audio layer opens the
 * publisher's audio track and starts a thread that reads mono 16-bit PCM, applies the publisher's
 * gain, AAC-encodes it with MediaCodec and sends each frame with a millisecond timestamp. Audio
 * starts before video and stops after it.
 */
package com.le.share.streaming;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.le.camera.CameraSource;
import com.le.share.streaming.rtmp.H264Packetizer;
import com.le.share.streaming.rtmp.RtmpPublisher;
import com.le.utils.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;

/**
 * One RTMP push: the video layer pipes the camera source's encoded stream (12-byte framed H.264
 * records) into an H264Packetizer; the audio layer records the microphone, encodes AAC and sends
 * it. start() runs on the publisher's thread once connected, stop() when streaming stops.
 */
public class StreamSession {
	private final VideoLayer videoLayer;
	private final AudioLayer audioLayer;

	StreamSession(StreamingBuilder builder) {
		// A layer that was not requested stays null; its getter returns null, and start and stop
		// skip it.
		videoLayer = builder.video ? new VideoLayer(builder.publisher) : null;
		audioLayer = builder.audio ? new AudioLayer(builder.publisher, builder.audioConfig) : null;
	}

	public VideoLayer getVideoLayer() {
		return videoLayer;
	}

	public AudioLayer getAudioLayer() {
		return audioLayer;
	}

	public void start() throws IOException {
		// Audio starts first, so it is already running if video start throws.
		if (audioLayer != null)
			audioLayer.start();
		if (videoLayer != null)
			videoLayer.start();
	}

	public void stop() {
		// Video stops first and audio last, the reverse of start.
		if (videoLayer != null)
			videoLayer.stop();
		if (audioLayer != null)
			audioLayer.stop();
	}

	/** A FileOutputStream (what the encoder writes to) whose bytes go into an in-process pipe. */
	static final class PipeOutputStream extends FileOutputStream {
		private final PipedOutputStream out;

		PipeOutputStream(PipedOutputStream out) throws IOException {
			// /dev/null is opened only so this type is a FileOutputStream; every write goes to the
			// pipe instead.
			super(new File("/dev/null"));
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			// Flushing after each write wakes the packetizer's blocked reader at once.
			out.flush();
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			out.flush();
		}

		@Override
		public void close() throws IOException {
			// Closing the pipe gives the reader end of stream; then the /dev/null descriptor is
			// closed.
			out.close();
			super.close();
		}
	}

	public static class VideoLayer {
		private final RtmpPublisher publisher;
		private CameraSource cameraSource;
		private H264Packetizer packetizer;
		private FileOutputStream pipeWrite;

		VideoLayer(RtmpPublisher publisher) {
			this.publisher = publisher;
		}

		public void prepare() {
		}

		public void setCameraSource(CameraSource source) {
			cameraSource = source;
		}

		/** Frames keep the encoder's timestamps (mode 2 would take the publisher's clock). */
		public int getTimestampMode() {
			return 0;
		}

		void start() throws IOException {
			// 1 << 20 is a 1048576-byte buffer. Writes block while it is full, until the
			// packetizer reads.
			PipedInputStream pipeRead = new PipedInputStream(1 << 20);
			pipeWrite = new PipeOutputStream(new PipedOutputStream(pipeRead));
			packetizer = new H264Packetizer(publisher);
			packetizer.setPriority(1);
			packetizer.setInputStream(pipeRead);
			// The reader runs before the camera source starts writing into the pipe.
			packetizer.start();
			// setCameraSource must be called first, or this throws a NullPointerException.
			cameraSource.startRecording(pipeWrite);
		}

		void stop() {
			// The null checks let stop run before start; packetizer is null after the first stop.
			if (cameraSource != null)
				cameraSource.stopRecording();
			if (packetizer != null)
				packetizer.stop();
			packetizer = null;
		}
	}

	public static class AudioLayer implements Runnable {
		/**
		 * Samples per AAC frame. For mono 16-bit, one frame is 2048 bytes.
		 */
		private static final int SAMPLES_PER_FRAME = 1024;
		private final RtmpPublisher publisher;
		private final AudioConfig config;
		/**
		 * Volatile because stop writes it on another thread while the loop reads it.
		 */
		private volatile boolean running;
		private Thread thread;

		AudioLayer(RtmpPublisher publisher, AudioConfig config) {
			this.publisher = publisher;
			this.config = config;
		}

		public void prepare() {
		}

		void start() {
			// Channel count 1, matching the mono recorder and encoder.
			publisher.openAudio(config.sampleRate, 1);
			running = true;
			thread = new Thread(this, "AudioLayer");
			thread.start();
		}

		void stop() {
			running = false;
			if (thread != null) {
				try {
					// Waits at most 2 s for the loop to notice running is false and release the
					// recorder and codec.
					thread.join(2000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that join cleared.
					Thread.currentThread().interrupt();
				}
				thread = null;
			}
		}

		@Override
		public void run() {
			int minBuffer = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = null;
			MediaCodec codec = null;
			try {
				// The buffer is at least 4096 bytes, which is two frames of 1024 samples.
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLES_PER_FRAME * 4));
				MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", config.sampleRate, 1);
				format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
				// One frame's worth of input bytes.
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLES_PER_FRAME * 2);
				codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				record.startRecording();
				byte[] pcm = new byte[SAMPLES_PER_FRAME * 2];
				byte[] out = new byte[8192];
				// PCM samples fed so far, used as the clock. At 44100 Hz, after 1024 samples the
				// next pts is 1024×1000000/44100 = 23219 µs.
				long samples = 0;
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				while (running) {
					int read = record.read(pcm, 0, pcm.length);
					// A failed or empty read loops again, so a stop is still seen.
					if (read <= 0)
						continue;
					// The gain is read on every buffer, so volume changes apply at once.
					applyGain(pcm, read, publisher.getThrottle());
					// fed in pieces when the codec's input buffers are smaller than a frame
					for (int off = 0, in; off < read && (in = codec.dequeueInputBuffer(10000)) >= 0; ) {
						ByteBuffer buffer = codec.getInputBuffer(in);
						buffer.clear();
						int n = Math.min(read - off, buffer.remaining());
						buffer.put(pcm, off, n);
						// The pts comes from the samples fed before this piece. If no input buffer
						// frees within 10 ms, the rest of this read is dropped.
						codec.queueInputBuffer(in, 0, n, samples * 1000000L / config.sampleRate, 0);
						// Two bytes per mono sample.
						samples += n / 2;
						off += n;
					}
					int outIndex;
					// Drains without waiting; continue re-tests the condition, so negative codes
					// other than try-again are skipped.
					while ((outIndex = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
						if (outIndex < 0)
							continue;
						// The codec-config buffer is not sent here; only non-empty data frames
						// are.
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
							// Grows to fit larger frames and never shrinks.
							if (out.length < info.size)
								out = new byte[info.size];
							ByteBuffer encoded = codec.getOutputBuffer(outIndex);
							encoded.position(info.offset);
							encoded.get(out, 0, info.size);
							// Microseconds are truncated to milliseconds: 23219 µs is sent as 23.
							publisher.sendAudio(out, info.size, (int) (info.presentationTimeUs / 1000L));
						}
						codec.releaseOutputBuffer(outIndex, false);
					}
				}
			} catch (Exception e) {
				// Any failure, including during setup, ends only the audio layer; the error is
				// logged.
				LogUtils.error("StreamSession", "audio layer stopped: " + e);
			} finally {
				if (record != null) {
					try {
						// stop can throw if recording never started; release still runs.
						record.stop();
					} catch (IllegalStateException e) {
					}
					record.release();
				}
				if (codec != null) {
					try {
						codec.stop();
					} catch (IllegalStateException e) {
					}
					codec.release();
				}
			}
		}

		/** Scales 16-bit little-endian samples by the publisher's volume gain. */
		static void applyGain(byte[] pcm, int length, float gain) {
			// A gain of exactly 1.0 leaves the samples untouched; 0 zeroes them.
			if (gain == 1.0f)
				return;
			// i + 1 < length skips a trailing odd byte.
			for (int i = 0; i + 1 < length; i += 2) {
				// The low byte is masked, and the high byte's sign survives the cast to short:
				// bytes 0x00,0x80 give -32768. Scaling truncates toward zero.
				int sample = (int) ((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * gain);
				// Clamping makes gains above 1 saturate instead of wrapping: 20000 × 2 = 40000
				// becomes 32767.
				sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
				// Written back little-endian, low byte first.
				pcm[i] = (byte) sample;
				pcm[i + 1] = (byte) (sample >> 8);
			}
		}
	}
}

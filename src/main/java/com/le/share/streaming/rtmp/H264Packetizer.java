package com.le.share.streaming.rtmp;

import com.le.utils.common.LeLogger;

import java.io.IOException;

/**
 * Reads length-prefixed (priority 0) or start-code framed (otherwise) H.264 from input and
 * forwards each NAL unit to the publisher, except parameter sets.
 */
public final class H264Packetizer extends StreamWorker implements Runnable {

	private RtmpPublisher publisher;
	private Thread thread = null;
	private int nalLength = 0;
	private long baseTimestamp = 0, nalStartNanos = 0;
	private VideoFrameBuffer videoSink = new VideoFrameBuffer();

	private byte[] nalBuffer;
	// parameter sets
	private byte[] spsData = null;
	private byte[] ppsData = null;
	// AVC sequence header built from SPS and PPS
	private byte[] configRecord = null;

	private byte[] nalHeader = new byte[8];
	private int frameCounter = 0;
	private final boolean dumpEnabled = false;
	private final String dumpPath = "/sdcard/dump.264";

	public H264Packetizer(RtmpPublisher publisher) {
		super();
		this.publisher = publisher;
	}

	/**
	 * Reads from the stream until the expected number of bytes has been read.
	 * 
	 * @param buffer destination byte array to fill
	 * @param expected number of bytes required
	 * @return number of bytes read
	 * @throws IOException if the stream ends early or an I/O error occurs
	 */
	private int readFully(byte[] buffer, int expected) throws IOException {
		int offset = 0;
		while (offset < expected) {
			int bytesRead = input.read(buffer, offset, expected - offset);
			if (bytesRead < 0) {
				throw new IOException("End of stream");
			}
			offset += bytesRead;
		}
		return offset;
	}

	/**
	 * Looks for the next NAL unit in the byte stream and synchronizes with it.
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	private void resync() throws IOException {
		LeLogger.error("H264Packetizer", "Packetizer out of sync ! Let's try to fix that...(NAL length: " + nalLength + ")");
		while (true) {
			if (priority == 0) {
				// Length-prefixed stream: look for a plausible length followed by a slice NAL header
				nalHeader[0] = nalHeader[1];
				nalHeader[1] = nalHeader[2];
				nalHeader[2] = nalHeader[3];
				nalHeader[3] = nalHeader[4];
				int next = input.read();
				if (next < 0) {
					throw new IOException("End of stream");
				}
				nalHeader[4] = (byte) next;
				int type = nalHeader[4] & 0x1F;
				if (type == 5 || type == 1) {
					// Big-endian length, e.g. 00 00 01 F4 gives 500.
					nalLength = nalHeader[3] & 0xFF | (nalHeader[2] & 0xFF) << 8 | (nalHeader[1] & 0xFF) << 16 | (nalHeader[0] & 0xFF) << 24;
					if (nalLength > 0 && nalLength < 100000) {
						nalStartNanos = System.nanoTime();
						LeLogger.error("H264Packetizer", "A NAL unit may have been found in the bit stream !");
						break;
					}
					if (nalLength == 0) {
						LeLogger.error("H264Packetizer", "NAL unit with NULL size found...");
					} else if (nalHeader[3] == (byte) 0xFF && nalHeader[2] == (byte) 0xFF && nalHeader[1] == (byte) 0xFF && nalHeader[0] == (byte) 0xFF) {
						LeLogger.error("H264Packetizer", "NAL unit with 0xFFFFFFFF size found...");
					}
				}
			} else {
				// Start code framed stream: scan for the next 00 00 00 01
				nalHeader[0] = nalHeader[1];
				nalHeader[1] = nalHeader[2];
				nalHeader[2] = nalHeader[3];
				int next = input.read();
				if (next < 0) {
					throw new IOException("End of stream");
				}
				nalHeader[3] = (byte) next;
				if (nalHeader[0] == 0 && nalHeader[1] == 0 && nalHeader[2] == 0 && nalHeader[3] == 1) {
					LeLogger.error("H264Packetizer", "A NAL unit may have been found in the bit stream !");
					break;
				}
			}
		}
	}

	/**
	 * Starts the packetizer thread.
	 */
	@Override
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		baseTimestamp = 0;

		publisher.setTimeOffset(0);
		if (priority == 0) {
			publisher.openVideo(spsData, spsData.length, ppsData, ppsData.length);
		}
	}

	/**
	 * Sets SPS and PPS parameters and builds the AVC sequence header from them when both are given.
	 */
	public final void setSpsPps(byte[] pps, byte[] sps) {
		ppsData = pps;
		spsData = sps;
		if (pps != null && sps != null) {
			// Layout is 0x18, SPS length (2 bytes big-endian), SPS, PPS length (2 bytes), PPS;
			// e.g. 10-byte SPS and 4-byte PPS give 19 bytes.
			configRecord = new byte[5 + sps.length + pps.length];
			configRecord[0] = 0x18;
			configRecord[1] = (byte) (sps.length >> 8);
			configRecord[2] = (byte) (sps.length & 0xFF);
			configRecord[3 + sps.length] = (byte) (pps.length >> 8);
			configRecord[4 + sps.length] = (byte) (pps.length & 0xFF);

			System.arraycopy(sps, 0, configRecord, 3, sps.length);
			System.arraycopy(pps, 0, configRecord, 5 + sps.length, pps.length);
		}
	}

	/**
	 * Stops the packetizer thread.
	 */
	@Override
	public final void stop() {
		if (thread != null) {
			// Closing input first unblocks a pending read in run, which then ends with an
			// IOException.
			try {
				input.close();
			} catch (IOException e) {}
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {}
			thread = null;
		}
	}

	@Override
	public final void run() {
		LeLogger.info("H264Packetizer", "H264 packetizer started !");

		int sps_len = 0;
		int pps_len = 0;
		videoSink.reset();
		frameCounter = 0;
		baseTimestamp = 0;
		seed = 0;

		try {
			// Any IOException, including end of stream or closed input, ends the loop.
			while (!Thread.interrupted()) {
				int nalType = 0;
				int timestamp = 0;
				boolean resynced = false;
				if (priority == 0) {
					readFully(nalHeader, 4);
					nalLength = nalHeader[3] & 0xFF | (nalHeader[2] & 0xFF) << 8 | (nalHeader[1] & 0xFF) << 16 | (nalHeader[0] & 0xFF) << 24;
					// After resync, nalLength holds the length found there, not the rejected one.
					if (nalLength > 1000000 || nalLength < 0) { // implausible length: resynchronize
						resync();
						resynced = true;
					}
					timestamp = (int) (publisher.getTimeOffset());
				} else {
					// start code, then a header carrying the length in bytes 4..7
					readFully(nalHeader, 4);
					if (nalHeader[0] != 0 || nalHeader[1] != 0 || nalHeader[2] != 0 || nalHeader[3] != 1) {
						resync();
					}
					// Rereads from offset 0, so the length sits in bytes 4..7 of these 8 bytes.
					readFully(nalHeader, 8);
					timestamp = (nalHeader[0] & 0xFF) << 24 | (nalHeader[1] & 0xFF) << 16 | (nalHeader[2] & 0xFF) << 8 | (nalHeader[3] & 0xFF);
					nalLength = nalHeader[7] & 0xFF | (nalHeader[6] & 0xFF) << 8 | (nalHeader[5] & 0xFF) << 16 | (nalHeader[4] & 0xFF) << 24;
					if (nalLength > 1000000 || nalLength < 0) {
						continue;
					}
					// Consumes 4 more bytes and subtracts them from the length, so nalBuffer holds
					// only the remainder.
					readFully(nalHeader, 4);
					nalLength -= 4;
				}

				// The buffer only grows; nalLength, not the array length, marks the valid bytes.
				if (nalBuffer == null || nalBuffer.length < nalLength) {
					nalBuffer = new byte[nalLength];
				}
				if (resynced) {
					// resync already consumed the NAL header byte
					nalBuffer[0] = nalHeader[4];
					byte[] rest = new byte[nalLength - 1];
					readFully(rest, nalLength - 1);
					System.arraycopy(rest, 0, nalBuffer, 1, nalLength - 1);
				} else {
					readFully(nalBuffer, nalLength);
				}
				nalType = nalBuffer[0] & 0x1F;
				// Such a unit is taken to hold SPS, a 00 00 00 01 start code, then PPS.
				if (nalType == 7 || nalType == 8) {// sps和pps
					for (sps_len = 0; sps_len + 3 < nalLength; sps_len++) {
						if (nalBuffer[sps_len] == 0 && nalBuffer[sps_len + 1] == 0 && nalBuffer[sps_len + 2] == 0 && nalBuffer[sps_len + 3] == 1) {
							break;
						}
					}
					if (sps_len + 3 >= nalLength) {
						// no embedded start code: not a combined SPS/PPS unit
						continue;
					}
					spsData = new byte[sps_len];
					System.arraycopy(nalBuffer, 0, spsData, 0, sps_len);
					for (pps_len = sps_len; pps_len < nalLength; pps_len++) {
						if (nalBuffer[pps_len] == 0 && nalBuffer[pps_len + 1] == 0 && nalBuffer[pps_len + 2] == 0 && nalBuffer[pps_len + 3] == 1) {
							break;
						}
					}

					// PPS is whatever follows the first start code to the end of the unit.
					pps_len = nalLength - sps_len - 4;
					ppsData = new byte[pps_len];
					System.arraycopy(nalBuffer, sps_len + 4, ppsData, 0, pps_len);
					publisher.openVideo(spsData, spsData.length, ppsData, ppsData.length);
					continue;
				}

				boolean keyFrame = (nalType == 5);

				publisher.sendVideo(nalBuffer, nalLength, keyFrame, timestamp);
			}
		} catch (IOException ignore) {}

		LeLogger.info("H264Packetizer", "H264 packetizer stopped !");

	}

}

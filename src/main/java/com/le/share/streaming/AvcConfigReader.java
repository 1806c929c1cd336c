/*
 * Reads the H.264 SPS and PPS from an avcC box in an MP4-style file and returns them as Base64
 * strings plus a profile and level hex string. The constructor must find the tag first, because
 * findAvcCBox leaves the file position right after it and readParameterSets reads from there.
 */
package com.le.share.streaming;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

final class AvcConfigReader {
	private RandomAccessFile file;
	private long boxOffset;
	private int spsLength;
	private int ppsLength;
	private byte[] spsBytes;
	private byte[] ppsBytes;
	private byte[] tagBuffer;

	public AvcConfigReader(RandomAccessFile file, long boxOffset) {
		this.tagBuffer = new byte[4];
		this.boxOffset = 0L;

		this.file = file;
		this.boxOffset = boxOffset;

		this.findAvcCBox();

		this.readParameterSets();
	}

	// Scans forward for the "avcC" box tag, leaving the file positioned right after it.
	private boolean findAvcCBox() {
		try {
			boolean found = true;

			// Starts 8 bytes past boxOffset, skipping the box's size and type header fields.
			this.file.seek(8 + this.boxOffset);
			while (true) {
				int tag = this.file.read();
				if (tag == -1) {
					return false;
				}
				// After each 'a', the next three bytes are checked for "vcC"; on a mismatch those
				// three bytes are consumed and not rescanned.
				if (tag == 97) {
					this.file.read(this.tagBuffer, 0, 3);
					if (this.tagBuffer[0] == 118 && this.tagBuffer[1] == 99
							&& this.tagBuffer[2] == 67)
						break;
				}
			}
			return found;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean readParameterSets() {
		try {
			// Seven bytes cover version, profile, compatibility, level, length size, SPS count and
			// the high byte of the SPS length; reading only the low byte limits lengths to 0–255.
			this.file.skipBytes(7);
			this.spsLength = this.file.readByte() & 255;
			this.spsBytes = new byte[this.spsLength];
			this.file.read(this.spsBytes, 0, this.spsLength);
			// Skips the PPS count and the high byte of the PPS length.
			this.file.skipBytes(2);
			this.ppsLength = this.file.readByte() & 255;
			this.ppsBytes = new byte[this.ppsLength];
			this.file.read(this.ppsBytes, 0, this.ppsLength);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public final String getProfileLevelHex() {
		byte[] sps = this.spsBytes;
		StringBuilder sb = new StringBuilder();

		// SPS bytes 1–3 follow its NAL header and are written as lowercase two-digit hex; e.g.
		// 0x42, 0xC0, 0x1E gives "42c01e", so at least four SPS bytes are needed.
		for (int i = 1; i < 4; ++i) {
			String hex = Integer.toHexString(sps[i]&255);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}

			sb.append(hex);
		}

		return sb.toString();
	}

	public final String getSpsBase64() {
		return Base64.encodeToString(this.spsBytes, 0, this.spsLength,
				Base64.NO_WRAP);
	}

	public final String getPpsBase64() {
		return Base64.encodeToString(this.ppsBytes, 0, this.ppsLength,
				Base64.NO_WRAP);
	}
}

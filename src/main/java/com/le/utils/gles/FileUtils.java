/*
 * File helpers that tolerate null: createOutputStream returns null on failure, and the write and
 * close helpers skip a null stream, so a failed open turns dumping off without further errors.
 */
package com.le.utils.gles;

import java.io.FileOutputStream;
import java.io.IOException;

/** Dump-file helpers of the audio recorder; failures give null / are logged. */
public class FileUtils {
	public static FileOutputStream createOutputStream(String path) {
		try {
			// FileNotFoundException is an IOException, so a path that cannot be opened returns
			// null.
			return new FileOutputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void closeStream(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeBytes(FileOutputStream stream, byte[] data, int length) {
		if (stream != null) {
			try {
				stream.write(data, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

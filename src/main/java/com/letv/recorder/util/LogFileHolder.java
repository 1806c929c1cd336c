/*
 * Wraps a LogFileWriter so a LogFlushTask can receive it as a single object.
 */
package com.letv.recorder.util;

/** Hands the writer to LogFlushTask. */
final class LogFileHolder {
	final LogFileWriter writer;

	LogFileHolder(LogFileWriter writer) {
		this.writer = writer;
	}
}

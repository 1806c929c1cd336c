/*
 * Queues colored HTML log lines on a single-thread executor, so they reach the file in call order
 * and off the caller's thread. Each level method queues an HtmlLogTask, and setBanWrite drops
 * lines before they are queued. getPath waits for the queue to drain before it reads the path.
 * currentLog and logFilePath are package-private state shared with the tasks, which receive this
 * writer.
 */
package com.letv.recorder.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTML log file: lines are appended by HtmlLogTask on one background thread, in
 * <external storage>/<LeLog.logPath>/push_<time>.html; at most MAX_FILES files are kept.
 */
public class LogFileWriter {
	public static final String TAG = "LogFileWriter";
	private static final int MAX_FILES = 5;
	/**
	 * A single thread keeps the lines in order and keeps file access off the caller's thread.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * volatile, so a ban set on one thread is seen by callers on other threads.
	 */
	private volatile boolean banWrite;
	String currentLog;
	String logFilePath;

	public void info(String tag, String msg) {
		write(tag, msg, "black");
	}

	public void warn(String tag, String msg) {
		write(tag, msg, "#FF8C00");
	}

	public void verbose(String tag, String msg) {
		write(tag, msg, "gray");
	}

	public void error(String tag, String msg) {
		write(tag, msg, "red");
	}

	private void write(String tag, String msg, String color) {
		if (!banWrite) {
			// The tag goes in brackets before the message, for example [Push] connected.
			executor.execute(new HtmlLogTask(this, "[" + tag + "] " + msg, color));
		}
	}

	/** Path of the file being written once the lines queued so far are in it; null if none was. */
	public String getPath() {
		try {
			// The empty task runs only after every task queued before it, so waiting for it drains
			// the queue. An interrupt or failure is ignored, and the path known at that moment is
			// returned.
			executor.submit(new Runnable() {
				public void run() {
				}
			}).get();
		} catch (Exception e) {
		}
		return logFilePath;
	}

	/** While banned (e.g. during an upload of the file) lines are not written to the file. */
	public void setBanWrite(boolean ban) {
		banWrite = ban;
	}

	/** Deletes all log files; the next line starts a new file. */
	public void freeFiles() {
		File dir = getLogDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
		currentLog = null;
		logFilePath = null;
		// Queued behind any lines already waiting, so it runs after they are handled.
		executor.execute(new LogFlushTask(new LogFileHolder(this)));
	}

	/** The log directory, made if missing; null without external storage. */
	public File getLogDir() {
		File root = Environment.getExternalStorageDirectory();
		if (root == null)
			return null;
		// LeLog.logPath is taken as a path relative to the root of external storage.
		File dir = new File(root, LeLog.logPath);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** Starts a new file name from the current time. */
	public boolean initLogFile() {
		// Milliseconds in the name keep apart two files made in the same second, and the
		// fixed-width digits make the names sort by time.
		currentLog = "push_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".html";
		return true;
	}

	/** Deletes the oldest files beyond MAX_FILES (the current one included in the count). */
	public void checkLogFiles() {
		File dir = getLogDir();
		File[] files = dir == null ? null : dir.listFiles();
		// With fewer than MAX_FILES files there is nothing to prune.
		if (files == null || files.length < MAX_FILES)
			return;
		// Files sort by path, so push_ files come oldest first.
		Arrays.sort(files);
		// With 5 files, i runs from 0 to 0 and the oldest file is deleted; with 7 files, the three
		// oldest are deleted. The current file is skipped even when it falls among them.
		for (int i = 0; i <= files.length - MAX_FILES; i++) {
			if (!files[i].getName().equals(currentLog))
				files[i].delete();
		}
	}

	public File getLogFile() {
		File dir = getLogDir();
		// Null until initLogFile has named a file, and null without external storage.
		return dir == null || currentLog == null ? null : new File(dir, currentLog);
	}

	/**
	 * CSS for the p elements; the caller appends it into the HTML.
	 */
	public void appendStyle(StringBuffer sb) {
		sb.append("<style type=\"text/css\">p{font-family:monospace;font-size:12px;margin:2px;}</style>");
	}
}

/*
 * Three choices: file only, console and file, or console only.
 */
package com.letv.recorder.util;

/** Where a LeLog line goes. */
public enum LogTarget {
	KLogFileOnly, KLogConsoleFile, KLogConsoleOnly
}

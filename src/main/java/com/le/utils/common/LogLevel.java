/*
 * Severity levels of the lines passed to LogCallback.onLog, from lowest to highest.
 */
package com.le.utils.common;

public enum LogLevel {
	DEBUG, INFO, WARNING, ERROR
}

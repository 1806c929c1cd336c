/*
 * Plain holder for a request outcome: the HTTP status code, or -1 on a parse failure, plus a
 * message, a parsed payload, and a retry flag that TokenRequest sets and TokenCallback reads.
 */
package com.letv.recorder.request;

public final class ResponseResult {
	private int code;
	private String message;
	private Object data;
	/**
	 * Starts false and can only be set, never cleared.
	 */
	private boolean retried = false;
	/**
	 * @return the code
	 */
	public final int getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public final void setCode(int code) {
		this.code = code;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public final void setData(Object data) {
		this.data = data;
	}

	/**
	 * @param str
	 *            the message to set
	 */
	public final void setMessage(String str) {
		this.message = str;
	}

	/**
	 * @return the message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * @return the data
	 */
	public final Object getData() {
		return data;
	}

	public final boolean isRetried() {
		return retried;
	}
	
	public final void markRetry() {
		retried = true;
	}
}

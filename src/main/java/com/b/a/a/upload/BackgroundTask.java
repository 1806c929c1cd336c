/*
 * Runs doInBackground on a shared cached thread pool and posts the result and any progress back
 * through a main-looper Handler. execute calls onPreExecute on the calling thread, then submits
 * the work. cancel sets a flag that suppresses onPostExecute and tries to cancel the Future.
 */
package com.b.a.a.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task whose doInBackground runs on a pool thread while onPreExecute, onProgressUpdate and
 * onPostExecute run on the main thread.
 */
public abstract class BackgroundTask {
	/**
	 * One unbounded pool shared by all tasks; it creates threads as they are needed.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so a task can be constructed on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because cancel writes it on the caller's thread while the main thread reads it.
	 */
	private volatile boolean cancelled;
	private Future<?> future;

	protected abstract Object doInBackground(Object[] params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onProgressUpdate(Integer[] values) {
	}

	public final BackgroundTask execute(final Object... params) {
		// Runs synchronously on whichever thread calls execute.
		onPreExecute();
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery time, so a cancel after doInBackground finished
						// still suppresses onPostExecute.
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		// Returns false if execute was never called, but the cancelled flag is set anyway.
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	protected final void publishProgress(final Integer[] values) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Progress updates are not checked against cancelled.
				onProgressUpdate(values);
			}
		});
	}
}

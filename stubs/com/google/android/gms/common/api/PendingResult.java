package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' PendingResult: the work of a call, done when the result is awaited
 * or a callback is set. A callback is posted to the main thread, as the real one is.
 */
public class PendingResult<R extends Result> {

	private final Callable<R> work;

	public PendingResult(Callable<R> work) {
		this.work = work;
	}

	public R await() {
		try {
			return work.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		final R result = await();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}

package com.dropbox.client2;

/**
 * Stand-in for the Dropbox SDK's ProgressListener; the stand-in reports no progress.
 */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}

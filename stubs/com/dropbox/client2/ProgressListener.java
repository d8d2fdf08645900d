package com.dropbox.client2;

/**
 * Stand-in for the Dropbox SDK's ProgressListener type; the stand-in reports no progress.
 */
public abstract class ProgressListener {
}

/*
 * Callback that reports whether a finished task succeeded.
 */
package com.bridara.territorymanagerfree.interfaces;

public interface AsyncTaskListener {
	
	public void onTaskFinished(boolean isSuccessful);
}

package com.bridara.territorymanagerfree.interfaces;

/**
 * Backup and restore callbacks each report when the work started and when it ended, in milliseconds.
 */
public interface DataBaseBackUpListener {
	public void onBackUpDone(long startTime,long endTime);
	
	public void onRestoreDone(long startTime, long endTime);
}

package com.bridara.territorymanagerfree.interfaces;

/**
 * Backup and restore callbacks each report the file's modification time and size.
 */
public interface DataBaseBackUpListener {
	public void onBackUpDone(long fileModDate,long fileSize);
	
	public void onRestoreDone(long fileModDate, long fileSize);
}

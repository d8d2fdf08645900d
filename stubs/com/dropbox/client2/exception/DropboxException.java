package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK's DropboxException (no registry serves this SDK).
 */
public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}

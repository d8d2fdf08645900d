package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK's AppKeyPair: the app's key and secret, which the stand-in's
 * sign-in does not check.
 */
public class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}

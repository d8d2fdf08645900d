package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK's Session: the access token that calls are made with.
 */
public interface Session {

	enum AccessType {
		APP_FOLDER
	}

	String getOAuth2AccessToken();
}

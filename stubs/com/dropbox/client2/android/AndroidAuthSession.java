package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Stand-in for the Dropbox SDK's AndroidAuthSession. Its OAuth2 sign-in starts the stand-in
 * AuthActivity. authenticationSuccessful() tells that the sign-in has answered, and
 * finishAuthentication takes the token it issued, or throws IllegalStateException when it issued
 * none.
 */
public class AndroidAuthSession implements Session {

	private String accessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
	}

	public void startOAuth2Authentication(Context context) {
		AuthActivity.result = null;
		Intent intent = new Intent(context, AuthActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public boolean authenticationSuccessful() {
		return AuthActivity.result != null;
	}

	public void finishAuthentication() throws IllegalStateException {
		String token = AuthActivity.result;
		AuthActivity.result = null;
		if (token == null || token.isEmpty()) {
			throw new IllegalStateException("The sign-in gave no account");
		}
		accessToken = token;
	}

	@Override
	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public void setOAuth2AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void unlink() {
		accessToken = null;
	}
}

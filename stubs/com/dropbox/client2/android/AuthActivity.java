package com.dropbox.client2.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Dropbox sign-in screen, which is not rebuilt: it signs in at once as the first
 * Dropbox account ("com.dropbox.android.account") that the device's AccountManager holds, and
 * gives up when it holds none. The token it issues is remembered in the Dropbox stand-in's folder.
 */
public class AuthActivity extends Activity {

	public static final String ACCOUNT_TYPE = "com.dropbox.android.account";

	/** The token of the last sign-in, until the session takes it. */
	static String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0) {
			String token = UUID.randomUUID().toString();
			File tokenFile = new File(DropboxFolder.tokens(), token);
			tokenFile.getParentFile().mkdirs();
			try {
				FileWriter writer = new FileWriter(tokenFile);
				writer.write(accounts[0].name);
				writer.close();
				result = token;
			} catch (IOException e) {
				result = null;
			}
		}
		finish();
	}
}

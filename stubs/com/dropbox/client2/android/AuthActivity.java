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
 * Dropbox account ("com.dropbox.android.account") that the device's AccountManager holds. When it
 * holds none, the sign-in comes back without a token. A token issued is remembered in the Dropbox
 * stand-in's folder.
 */
public class AuthActivity extends Activity {

	public static final String ACCOUNT_TYPE = "com.dropbox.android.account";

	/** The answer of the last sign-in, until the session takes it: a token, or "" for none. */
	static String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
		result = "";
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
				// the sign-in answers without a token
			}
		}
		finish();
	}
}

package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play services' account chooser screen: it answers at once with the first account of
 * an allowed type that the device's AccountManager holds, or cancels when it holds none.
 */
public class AccountChooserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		String[] types = getIntent().getStringArrayExtra(AccountPicker.EXTRA_TYPES);
		for (String type : types) {
			Account[] accounts = AccountManager.get(this).getAccountsByType(type);
			if (accounts.length > 0) {
				setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name)
						.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type));
				break;
			}
		}
		finish();
	}
}

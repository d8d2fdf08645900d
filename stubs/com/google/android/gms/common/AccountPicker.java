package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Play services' AccountPicker: its intent starts AccountChooserActivity, which
 * answers with an account of the allowed types that the device's AccountManager holds.
 */
public final class AccountPicker {

	public static final String ACTION = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
	static final String EXTRA_TYPES = "allowableAccountTypes";

	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		return new Intent(ACTION).putExtra(EXTRA_TYPES, allowableAccountTypes);
	}
}

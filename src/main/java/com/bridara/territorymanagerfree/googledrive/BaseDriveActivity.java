package com.bridara.territorymanagerfree.googledrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.bridara.territorymanagerfree.dialogs.error.MustHaveGoogleAccountErrorDialog;
import com.bridara.territorymanagerfree.dialogs.error.NoGoogleAccountErrorDialog;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

/**
 * Base for the screens that work on the Google Drive of the account chosen in Settings. It
 * connects on every resume and hands the connection to onConnected. With no account chosen it
 * offers to pick one (NoGoogleAccountErrorDialog); when the user said there is none, it says one
 * is needed (MustHaveGoogleAccountErrorDialog). A dialog closed without an account ends the screen.
 */
public class BaseDriveActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		OnDialogDetachListener {

	/** NoGoogleAccountErrorDialog starts the account picker under this code. */
	private static final int REQUEST_CODE_ACCOUNT = 999;
	private static final String ACCOUNT_DIALOG = "ACCOUNT DIALOG";

	private GoogleApiClient googleApiClient;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private boolean accountRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String account = prefs.getString("googleAccount", "");
		if (getFragmentManager().findFragmentByTag(ACCOUNT_DIALOG) != null || accountRequested) {
			return;
		}
		if (account.equalsIgnoreCase("noGoogleAccount")) {
			MustHaveGoogleAccountErrorDialog dialog = MustHaveGoogleAccountErrorDialog.newInstance();
			dialog.setOnDetachListener(this);
			dialog.show(getFragmentManager(), ACCOUNT_DIALOG);
		} else if (account.isEmpty()) {
			NoGoogleAccountErrorDialog.newInstance().show(getFragmentManager(), ACCOUNT_DIALOG);
		} else {
			googleApiClient = new GoogleApiClient.Builder(this).setAccountName(account)
					.addConnectionCallbacks(this).build();
			googleApiClient.connect();
		}
	}

	@Override
	protected void onPause() {
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		accountRequested |= requestCode == REQUEST_CODE_ACCOUNT;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ACCOUNT) {
			accountRequested = false;
			if (resultCode == RESULT_OK) {
				prefs.edit().putString("googleAccount", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).commit();
			} else {
				finish();
			}
		}
	}

	/** The account dialog went away; unless it went to pick an account, this screen ends too. */
	@Override
	public void onDialogDetach(String name) {
		if (!accountRequested) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** Ends the screen with a message, answering RESULT_OK when it did its work. */
	protected void finishWith(boolean done, String message) {
		showMessage(message);
		setResult(done ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	public void showProgressDialog(String message) {
		progressDialog.setMessage(message);
		progressDialog.show();
	}
}

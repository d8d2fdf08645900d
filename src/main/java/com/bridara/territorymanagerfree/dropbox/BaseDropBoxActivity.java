package com.bridara.territorymanagerfree.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.bridara.territorymanagerfree.dialogs.error.NoDrobBoxAccountErrorDialog;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

/**
 * Base activity that opens a Dropbox app-folder session on every start, unless one is still waiting
 * for the sign-in's answer. It reuses the token saved in preferences, or starts OAuth2 when none is
 * saved.
 */
public class BaseDropBoxActivity extends Activity {

	public final static String APP_KEY = "YOUR_APP_KEY";
	public final static String APP_SECRET = "YOUR_APP_SECRET";

	private String accessToken;

	private DropboxAPI<AndroidAuthSession> mDropBoxApi;

	public static final int REQUEST_LINK_TO_DBX = 8798;

	private ProgressDialog mDialog;

	private SharedPreferences prefs;

	protected void onStart() {
		super.onStart();

		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);
		// Coming back from the sign-in starts this screen again. The session that asked is kept,
		// so onResume can collect its token.
		if (mDropBoxApi != null && prefs.getString("dropBoxAccessToken", "").equalsIgnoreCase("")) {
			return;
		}
		/* Progress dialog. */
		mDialog = new ProgressDialog(BaseDropBoxActivity.this);

		/* Build new DropBox App session. */
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);

		AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);

		// An empty saved token means no account is linked yet. The token from the OAuth2 flow is
		// collected in onResume when the user comes back.
		if (prefs.getString("dropBoxAccessToken", "").equalsIgnoreCase("")) {
			/* Start Android Auth Session. */
			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);

			/*
			 * Launches Dropbox Application to authorize our application key on
			 * the users Dropbox.
			 */
			mDropBoxApi.getSession().startOAuth2Authentication(BaseDropBoxActivity.this);
		} else {
			accessToken = prefs.getString("dropBoxAccessToken", "");

			session.setOAuth2AccessToken(accessToken);

			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
		}
	}

	@Override
	protected void onResume() {

		// mDropBoxApi is set in onStart, which always runs before onResume, so it is not null
		// here.
		if (mDropBoxApi.getSession().authenticationSuccessful()) {
			try {
				/*
				 * Mandatory call to complete the auth. Sets the access token on
				 * the session.
				 */
				mDropBoxApi.getSession().finishAuthentication();

				accessToken = mDropBoxApi.getSession().getOAuth2AccessToken();

				// Saving the token lets the next onStart skip the OAuth2 flow.
				prefs.edit().putString("dropBoxAccessToken", accessToken).commit();

			} catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);

				NoDrobBoxAccountErrorDialog ndbaed = NoDrobBoxAccountErrorDialog.newInstance();
				ndbaed.setOnDialogDetachListener(new OnDialogDetachListener() {
					@Override
					public void onDialogDetach(String tag) {
					}
				});
				ndbaed.show(getFragmentManager(), "NoDropBoxErrorDialog");
			}
		} else if (!mDropBoxApi.getSession().authenticationSuccessful())
		{
			
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showProgressDialog(String message) {
		mDialog.setMessage(message);
		mDialog.setTitle("");
		// The user cannot cancel this dialog; callers dismiss it through getProgressDialog, or
		// onStop does.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public ProgressDialog getProgressDialog() {
		return mDialog;
	}

	public DropboxAPI.Account getCurrentAccount() {
		DropboxAPI.Account account = null;

		try {
			// Blocks on a network request and returns null when it throws DropboxException.
			account = mDropBoxApi.accountInfo();
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		return account;
	}

	@Override
	protected void onStop() {

		if (mDialog.isShowing())
			mDialog.dismiss();

		super.onStop();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}

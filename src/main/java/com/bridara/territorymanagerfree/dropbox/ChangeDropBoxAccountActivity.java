/*
 * Signs the user in to a Dropbox account again: onCreate builds an app-folder session, unlinks it
 * and launches the OAuth2 sign-in, and onResume collects the answer. A completed authorization
 * commits the new token to preferences, starts SaveUserNameInfoTask to record the display name,
 * and finishes with RESULT_OK. A resume after the sign-in without authorization finishes with
 * RESULT_CANCELED. The isSignInShown flag tells the first resume, which follows onCreate before
 * the sign-in has answered, apart from later ones.
 */
package com.bridara.territorymanagerfree.dropbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.bridara.territorymanagerfree.dialogs.error.NoDrobBoxAccountErrorDialog;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

import java.util.ArrayList;
import java.util.List;

public class ChangeDropBoxAccountActivity extends Activity {

	private final static String MAPS_BACKUP_FOLDER = "/Maps";

	private static final String BACKUP_FOLDER_PATH = "/Backups";

	private static final String BACKUP_FILE_NAME = "terBackUp.tsdb";

	public final static String APP_KEY = "YOUR_APP_KEY";
	public final static String APP_SECRET = "YOUR_APP_SECRET";

	private String accessToken;

	private DropboxAPI<AndroidAuthSession> mDropBoxApi;

	public static final int REQUEST_LINK_TO_DBX = 8798;
	
	private SharedPreferences prefs;
	
	private AndroidAuthSession session;
	
	private List<UploadMapTask> tasks;
	
	private static final String BACKUP_PATH = "/Backups/";
	
	// The first resume comes before the sign-in screen has answered.
	private boolean isSignInShown;
	
	protected void onStart() {
		super.onStart();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);
		tasks = new ArrayList<UploadMapTask>();
		
		/* Build new DropBox App session. */
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);

		session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);

		/* Start Android Auth Session. */
		mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);

		// Unlinking first drops any token on this session before the sign-in starts, so the token
		// read in onResume can only come from the new sign-in.
		mDropBoxApi.getSession().unlink();
		/*
		 * Launches Dropbox Application to authorize our application key on the
		 * users Dropbox.
		 */
		mDropBoxApi.getSession().startOAuth2Authentication(ChangeDropBoxAccountActivity.this);
	}

	@Override
	protected void onResume() {

		// A resume after the sign-in without a completed authorization sets RESULT_CANCELED and
		// finishes the activity.
		if (mDropBoxApi.getSession().authenticationSuccessful()) {
			try {
				/*
				 * Mandatory call to complete the auth. Sets the access token on
				 * the session.
				 */
				mDropBoxApi.getSession().finishAuthentication();

				accessToken = mDropBoxApi.getSession().getOAuth2AccessToken();

				// Only a non-null token is saved and reported; with a null token the activity
				// stays open and no result is set.
				if(accessToken != null)
				{
					// The name lookup runs in the background on the same API object, which
					// finishAuthentication has just given the token, so it may complete after this
					// activity has finished.
					new SaveUserNameInfoTask(prefs, mDropBoxApi).execute();
					
					prefs.edit().putString("dropBoxAccessToken", accessToken).commit();
					
					setResult(RESULT_OK);
					
					finish();
				}

			} catch (IllegalStateException e) {
				// When finishing the authorization throws IllegalStateException, no token is saved
				// and the activity is not finished; the error dialog is shown over it.
				Log.i("DbAuthLog", "Error authenticating", e);

				NoDrobBoxAccountErrorDialog ndbaed = NoDrobBoxAccountErrorDialog.newInstance();
				ndbaed.setOnDialogDetachListener(new OnDialogDetachListener() {
					@Override
					public void onDialogDetach(String tag) {
					}
				});
				ndbaed.show(getFragmentManager(), "NoDropBoxErrorDialog");
			}
		} else if (!mDropBoxApi.getSession().authenticationSuccessful() && isSignInShown)
		{
			setResult(RESULT_CANCELED);
			
			finish();
		}
		// The flag is set after the checks, so the first resume can never cancel. For example, the
		// first resume sees false and sets it; if the user then comes back without authorizing,
		// the second resume sees true and finishes with RESULT_CANCELED.
		isSignInShown = true;

		super.onResume();
	}
}

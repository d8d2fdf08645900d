/*
 * Fetches the territory backup file from the app's Dropbox folder and reports the outcome as the
 * activity result. With a token saved in preferences, onCreate starts DownloadTerritoryBackup at
 * once. Without one, onCreate launches the OAuth2 sign-in, and onResume, after a completed
 * authorization, saves the token, starts SaveUserNameInfoTask and then the download.
 * onTaskFinished turns the reported state into RESULT_OK or RESULT_CANCELED and closes the
 * activity.
 */
package com.bridara.territorymanagerfree.dropbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.bridara.territorymanagerfree.dialogs.error.NoDrobBoxAccountErrorDialog;
import com.bridara.territorymanagerfree.interfaces.AsyncTaskListener;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

public class DownloadFromDropBoxActivity extends Activity implements AsyncTaskListener{

	private final static String MAPS_BACKUP_FOLDER = "/Maps";

	private static final String BACKUP_FOLDER_PATH = "/Backups";

	/**
	 * Joined to BACKUP_PATH, this gives the remote path /Backups/terServantBackup.tsdb that both
	 * download calls request.
	 */
	private static final String BACKUP_FILE_NAME = "terServantBackup.tsdb";

	public final static String APP_KEY = "YOUR_APP_KEY";
	public final static String APP_SECRET = "YOUR_APP_SECRET";

	private String accessToken;

	private DropboxAPI<AndroidAuthSession> mDropBoxApi;

	public static final int REQUEST_LINK_TO_DBX = 8798;
	
	private SharedPreferences prefs;
	
	private AndroidAuthSession session;
	
	private static final String BACKUP_PATH = "/Backups/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);
		/* Build new DropBox App session. */
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);

		session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);

		// When no token is saved the default value comes back and the sign-in branch runs; the
		// download then waits for onResume.
		if (prefs.getString("dropBoxAccessToken", "").equalsIgnoreCase("")) {
			/* Start Android Auth Session. */
			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);

			/*
			 * Launches Dropbox Application to authorize our application key on
			 * the users Dropbox.
			 */
			mDropBoxApi.getSession().startOAuth2Authentication(DownloadFromDropBoxActivity.this);
		} else {
			accessToken = prefs.getString("dropBoxAccessToken", "");

			// The saved token goes on the session before the API object wraps it, so the download
			// can use it right away without a new sign-in.
			session.setOAuth2AccessToken(accessToken);
			
			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
			
			new DownloadTerritoryBackup(this, mDropBoxApi, BACKUP_PATH + BACKUP_FILE_NAME).execute();
		}
	}

	@Override
	protected void onResume() {

		if (mDropBoxApi.getSession().authenticationSuccessful()) {
			try {
				/*
				 * Mandatory call to complete the auth. Sets the access token on
				 * the session.
				 */
				mDropBoxApi.getSession().finishAuthentication();

				accessToken = mDropBoxApi.getSession().getOAuth2AccessToken();

				// The download starts only after the token has been committed, and only when one
				// was returned; a null token leaves the activity open with no result set.
				if(accessToken != null)
				{
					new SaveUserNameInfoTask(prefs, mDropBoxApi).execute();
					
					prefs.edit().putString("dropBoxAccessToken", accessToken).commit();
					
					new DownloadTerritoryBackup(this, mDropBoxApi, BACKUP_PATH + BACKUP_FILE_NAME).execute();
				}

			} catch (IllegalStateException e) {
				// A failure to finish the authorization leaves the activity open behind the error
				// dialog, with no result set and no download started.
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
	public void onTaskFinished(boolean state) {
		// A true state gives RESULT_OK and false gives RESULT_CANCELED; either way the activity
		// finishes and returns that code to its caller.
		if(state)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

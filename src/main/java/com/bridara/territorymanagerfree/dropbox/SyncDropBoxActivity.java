/*
 * Uploads the local territory backup file to the app's Dropbox /Backups/ folder and reports the
 * outcome as the activity result. onCreate either uses the token saved in preferences and calls
 * backupFile at once, or launches the OAuth2 sign-in. In the sign-in case, onResume, after a
 * completed authorization, saves the token, starts SaveUserNameInfoTask and then calls backupFile.
 * If the local file is absent, backupFile finishes with RESULT_CANCELED; otherwise
 * UploadBackupFileTask runs, and onTaskFinished sets the result from the reported state and closes
 * the activity. createMaps queues one map upload per file in the local Maps folder.
 */
package com.bridara.territorymanagerfree.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.bridara.territorymanagerfree.dialogs.error.NoDrobBoxAccountErrorDialog;
import com.bridara.territorymanagerfree.interfaces.AsyncTaskListener;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncDropBoxActivity extends Activity implements AsyncTaskListener{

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
	
	/**
	 * Holds map uploads waiting to run; createMaps fills it and starts only its head.
	 */
	private List<UploadMapTask> tasks;
	
	private static final String BACKUP_PATH = "/Backups/";
	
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

		// When no token is saved the default value comes back and the sign-in branch runs; the
		// backup then waits for onResume.
		if (prefs.getString("dropBoxAccessToken", "").equalsIgnoreCase("")) {
			/* Start Android Auth Session. */
			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);

			/*
			 * Launches Dropbox Application to authorize our application key on
			 * the users Dropbox.
			 */
			mDropBoxApi.getSession().startOAuth2Authentication(SyncDropBoxActivity.this);
		} else {
			accessToken = prefs.getString("dropBoxAccessToken", "");

			// The saved token goes on the session before the API object wraps it, so backupFile
			// can upload without a new sign-in.
			session.setOAuth2AccessToken(accessToken);
			
			mDropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
			
			backupFile();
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

				// The token is committed before backupFile runs, and only when one was returned; a
				// null token leaves the activity open with no result set.
				if(accessToken != null)
				{
					new SaveUserNameInfoTask(prefs, mDropBoxApi).execute();
					
					prefs.edit().putString("dropBoxAccessToken", accessToken).commit();
					
					backupFile();
				}

			} catch (IllegalStateException e) {
				// A failure to finish the authorization shows the error dialog and leaves the
				// activity open with no upload started.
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

	private void backupFile()
	{
		// The local backup is read from a fixed path under the external storage root.
		File file = new File(Environment.getExternalStorageDirectory() + "//JW Territory Servant//terServantBackup.tsdb");
		
		// With no local file, no upload is started; the activity shows a message and ends here
		// with RESULT_CANCELED.
		if (file.exists()) {
			new UploadBackupFileTask(this, mDropBoxApi, "/Backups/", file).execute();
		} else {
			showMessage("No local data to backup from.");
			
			setResult(RESULT_CANCELED);
			
			finish();
		}
	}
	
	private void syncMaps()
	{
		createMaps();
	}
	
	private void createMaps()
	{
		// With no Maps folder, nothing is queued and the activity ends with a message and
		// RESULT_CANCELED.
		File backupFolder = new File(Environment.getExternalStorageDirectory() + "//JW Territory Servant//Maps");
		if(!backupFolder.exists())
		{
			showMessage("There are no maps to back up.");
			
			setResult(RESULT_CANCELED);
			
			finish();
		}
		else
		{
			File[] files = backupFolder.listFiles();
			
			// Each entry that listFiles returns gets its own UploadMapTask aimed at /Maps/; a
			// folder holding 3 files queues 3 tasks.
			for(int i = 0; i < files.length; i++)
			{
				tasks.add(new UploadMapTask(this, mDropBoxApi, "/Maps/", files[i]));
			}
			
			if(tasks.size() > 0)
			{
				// Only the first queued task is removed and started here; the others stay in
				// tasks. With an empty folder nothing starts and the activity stays open.
				tasks.remove(0).execute();
			}
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results for REQUEST_LINK_TO_DBX are taken without any action; every other request code
		// goes to the superclass.
		switch (requestCode) {
		case REQUEST_LINK_TO_DBX:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public DropboxAPI.Account getCurrentAccount() {
		DropboxAPI.Account account = null;

		try {
			// On DropboxException the trace is printed and null is returned, so callers must
			// handle a null account.
			account = mDropBoxApi.accountInfo();
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		return account;
	}

	@Override
	public void onTaskFinished(boolean state) {
		
			// A true state gives RESULT_OK and false gives RESULT_CANCELED; in both cases the
			// activity then finishes.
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

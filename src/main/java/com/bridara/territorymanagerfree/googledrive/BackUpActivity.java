package com.bridara.territorymanagerfree.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.bridara.territorymanagerfree.interfaces.DataBaseBackUpListener;
import com.bridara.territorymanagerfree.utils.DataBaseBackUp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads the local backup file to the Drive app folder. It overwrites a file whose title contains
 * the backup name, or creates one when the folder is empty. Only a newly created file's DriveId is
 * stored in prefs.
 */
public class BackUpActivity extends BaseDriveActivity implements
		DataBaseBackUpListener {

	private static String TAG = "BackUpActivity";
	private boolean doesFolderExist;
	private DriveId folderId;
	private SharedPreferences prefs;
	private DataBaseBackUp mDataBackup;

	// update the backup file in the app folder, or create it if the folder is empty
	private final ResultCallback<DriveApi.MetadataBufferResult> metadataResult = new ResultCallback<DriveApi.MetadataBufferResult>() {

		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Problem while retrieving files");
				return;
			}

			Log.d(TAG, ""
					+ result.getMetadataBuffer().getCount());
			// If the folder holds files but none has a matching title, the backup is created as
			// in an empty folder.
			if (result.getMetadataBuffer().getCount() != 0) {
				for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
					Log.d(TAG, result.getMetadataBuffer().get(i)
							.getTitle());
					// Matching uses contains, so longer titles also match. The return means only
					// the first match is updated.
					if (result.getMetadataBuffer().get(i)
							.getTitle().contains("terServantBackup.tsdb")) {
						Log.i(TAG, "File exists");

						DriveId driveId = result
								.getMetadataBuffer().get(i)
								.getDriveId();

						DriveFile file = Drive.DriveApi.getFile(
								getGoogleApiClient(), driveId);

						new EditContentsAsyncTask(BackUpActivity.this)
								.execute(file);
						return;
					}

				}

			}
			Drive.DriveApi.newContents(getGoogleApiClient())
					.setResultCallback(contentsCallback);

		}
	};

	// fill new contents with the local backup file
	private final ResultCallback<DriveApi.ContentsResult> contentsCallback = new ResultCallback<DriveApi.ContentsResult>() {

		@Override
		public void onResult(DriveApi.ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Error while trying to create new file contents");
				return;
			}

			File localFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "//JW Territory Servant//terServantBackup.tsdb");

			OutputStream outputStream = result.getContents().getOutputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];

			try {
				InputStream ios = new FileInputStream(localFile);
				int read = 0;
				while ((read = ios.read(buffer)) != -1) {
					baos.write(buffer, 0, read);
				}
				ios.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showMessage("Error during google drive backup.");
				finish();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				showMessage("Error during google drive backup.");
				finish();
				return;
			}

			try {
				outputStream.write(baos.toByteArray());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// This title must contain the name searched for in metadataResult, so later backups
			// update this file instead of adding another.
			MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
					.setTitle("terServantBackup.tsdb").setMimeType("text/xml")
					.build();

			// Create the backup file in app folder
			Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFile(
					getGoogleApiClient(), metadataChangeSet,
					result.getContents()).setResultCallback(fileCallback);

		}

	};

	private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Error while trying to create the file");
				finish();
				return;
			}
			showMessage("File saved");
			
			// commit writes synchronously, so the id is saved before finish.
			prefs.edit()
					.putString("driveIdString", result.getDriveFile().getDriveId().encodeToString()).commit();
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		showProgressDialog("Uploading...");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getSharedPreferences("com.brilalio.territorymanager",
				MODE_PRIVATE);
	}

	/**
	 * Runs on every connection, including the reconnect made in onBackUpDone, and each time starts
	 * a fresh folder listing.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);

		// check to see if the file exists
		Drive.DriveApi.getAppFolder(getGoogleApiClient())
				.listChildren(getGoogleApiClient())
				.setResultCallback(metadataResult);

	}

	@Override
	public void onBackUpDone(long startTime, long endTime) {
		// Reconnecting leads to onConnected, which begins the upload once the local backup is
		// done.
		getGoogleApiClient().connect();
	}

	@Override
	public void onRestoreDone(long startTime, long endTime) {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Replaces the contents of an existing Drive file with the local backup file's bytes.
	 */
	public class EditContentsAsyncTask extends
			ApiClientAsyncTask<DriveFile, Void, Boolean> {

		public EditContentsAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Boolean doInBackgroundConnected(DriveFile... args) {
			DriveFile file = args[0];
			try {
				// await blocks, which is allowed only because this runs off the main thread.
				DriveApi.ContentsResult contentsResult = file.openContents(
						getGoogleApiClient(),
						DriveFile.MODE_WRITE_ONLY,
						null).await();
				if (!contentsResult.getStatus().isSuccess()) {
					return false;
				}

				File localFile = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "//JW Territory Servant//terServantBackup.tsdb");

				// write contents
				OutputStream outputStream = contentsResult.getContents()
						.getOutputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[4096];

				InputStream ios = new FileInputStream(localFile);
				int read = 0;
				while ((read = ios.read(buffer)) != -1) {
					baos.write(buffer, 0, read);
				}
				ios.close();

				outputStream.write(baos.toByteArray());

				com.google.android.gms.common.api.Status status = file
						.commitAndCloseContents(getGoogleApiClient(),
								contentsResult.getContents()).await();
				return status.getStatus().isSuccess();

			} catch (IOException e) {
				Log.e(TAG, "IOException while appending to the output stream",
						e);
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null result finishes with RESULT_CANCELED. A false result only shows a message and
			// leaves the activity open.
			if (result == null) {
				showMessage("Error during google drive backup.");
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}

			if (!result) {
				showMessage("Error while editing contents");
				return;
			}
			
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

}

package com.bridara.territorymanagerfree.googledrive;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.bridara.territorymanagerfree.utils.DataBaseBackUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Brings the backup that BackUpActivity put in the Drive app folder back over the local backup
 * file, and answers RESULT_OK; Settings then restores the database from that file.
 */
public class RestoreDataActivity extends BaseDriveActivity {

	private final ResultCallback<DriveApi.MetadataBufferResult> listCallback =
			new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				finishWith(false, "Problem while retrieving files");
				return;
			}
			MetadataBuffer files = result.getMetadataBuffer();
			for (int i = 0; i < files.getCount(); i++) {
				if (files.get(i).getTitle().contains("terServantBackup.tsdb")) {
					new DownloadBackupTask(RestoreDataActivity.this).execute(files.get(i).getDriveId());
					return;
				}
			}
			finishWith(false, "There is no backup on Google Drive.");
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		showProgressDialog("Downloading...");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		Drive.DriveApi.getAppFolder(getGoogleApiClient()).listChildren(getGoogleApiClient())
				.setResultCallback(listCallback);
	}


	private class DownloadBackupTask extends ApiClientAsyncTask<DriveId, Void, Boolean> {

		DownloadBackupTask(Context context) {
			super(context);
		}

		@Override
		protected Boolean doInBackgroundConnected(DriveId... ids) {
			DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), ids[0]);
			DriveApi.ContentsResult contents = file.openContents(getGoogleApiClient(),
					DriveFile.MODE_READ_ONLY, null).await();
			if (!contents.getStatus().isSuccess()) {
				return false;
			}
			File local = DataBaseBackUp.localBackupFile();
			File partial = new File(local.getPath() + ".part");
			try {
				local.getParentFile().mkdirs();
				InputStream in = contents.getContents().getInputStream();
				OutputStream out = new FileOutputStream(partial);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
			} catch (IOException e) {
				partial.delete();
				return false;
			} finally {
				file.discardContents(getGoogleApiClient(), contents.getContents()).await();
			}
			if (!partial.renameTo(local)) {
				return false;
			}
			DataBaseBackUp.markLocalBackupAsLatest(RestoreDataActivity.this);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean restored) {
			finishWith(restored, restored ? "Backup downloaded" : "Error while reading the backup");
		}
	}
}

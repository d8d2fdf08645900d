package com.bridara.territorymanagerfree.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.bridara.territorymanagerfree.interfaces.AsyncTaskListener;
import com.bridara.territorymanagerfree.utils.DataBaseBackUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the backup file from Dropbox over the local backup file, then tells the starting
 * activity, an AsyncTaskListener, whether it worked. The file's new time is recorded as the last
 * backup time, which the restore checks.
 */
public class DownloadTerritoryBackup extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final DropboxAPI<?> api;
	private final String remotePath;

	public DownloadTerritoryBackup(Context context, DropboxAPI<?> api, String remotePath) {
		this.context = context;
		this.api = api;
		this.remotePath = remotePath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File local = DataBaseBackUp.localBackupFile();
		File partial = new File(local.getPath() + ".part");
		try {
			local.getParentFile().mkdirs();
			api.getFile(remotePath, null, new FileOutputStream(partial), null);
		} catch (IOException | DropboxException e) {
			partial.delete();
			return false;
		}
		if (!partial.renameTo(local)) {
			return false;
		}
		DataBaseBackUp.markLocalBackupAsLatest(context);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		Toast.makeText(context, downloaded ? "Backup downloaded" : "No backup found on Dropbox", Toast.LENGTH_SHORT).show();
		((AsyncTaskListener) context).onTaskFinished(downloaded);
	}
}

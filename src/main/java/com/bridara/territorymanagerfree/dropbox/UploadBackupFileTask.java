package com.bridara.territorymanagerfree.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.bridara.territorymanagerfree.interfaces.AsyncTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads one local file into a Dropbox folder under its own name, replacing a file of that name,
 * then tells the starting activity, an AsyncTaskListener, whether it worked.
 */
public class UploadBackupFileTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final DropboxAPI<?> api;
	private final String folder;
	private final File file;

	public UploadBackupFileTask(Context context, DropboxAPI<?> api, String folder, File file) {
		this.context = context;
		this.api = api;
		this.folder = folder;
		this.file = file;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			api.putFileOverwrite(folder + file.getName(), new FileInputStream(file), file.length(), null);
			return true;
		} catch (IOException | DropboxException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean uploaded) {
		Toast.makeText(context, uploaded ? file.getName() + " uploaded" : "Upload failed", Toast.LENGTH_SHORT).show();
		((AsyncTaskListener) context).onTaskFinished(uploaded);
	}
}

package com.bridara.territorymanagerfree.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;

import java.io.File;

/**
 * Uploads one map image into the Dropbox maps folder, the same way the backup file goes up.
 */
public class UploadMapTask extends UploadBackupFileTask {

	public UploadMapTask(Context context, DropboxAPI<?> api, String folder, File map) {
		super(context, api, folder, map);
	}
}

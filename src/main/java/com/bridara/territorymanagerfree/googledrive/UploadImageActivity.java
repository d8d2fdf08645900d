package com.bridara.territorymanagerfree.googledrive;

import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads a territory's map image (extras "imageFilePath" and "terNumber") to Google Drive as
 * "Territory <number> Map.png", where the Drive choice of attaching a map can find it.
 */
public class UploadImageActivity extends BaseDriveActivity {

	private File image;
	private String terNumber;

	private final ResultCallback<DriveApi.ContentsResult> contentsCallback = new ResultCallback<DriveApi.ContentsResult>() {
		@Override
		public void onResult(DriveApi.ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				finishWith(false, "Error while trying to create new file contents");
				return;
			}
			try {
				InputStream in = new FileInputStream(image);
				OutputStream out = result.getContents().getOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
			} catch (IOException e) {
				finishWith(false, "Error while reading the map");
				return;
			}
			MetadataChangeSet changes = new MetadataChangeSet.Builder()
					.setTitle("Territory " + terNumber + " Map.png").setMimeType("image/png").build();
			Drive.DriveApi.getRootFolder(getGoogleApiClient())
					.createFile(getGoogleApiClient(), changes, result.getContents()).setResultCallback(fileCallback);
		}
	};

	private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			if (result.getStatus().isSuccess()) {
				finishWith(true, "Map uploaded");
			} else {
				finishWith(false, "Error while trying to create the file");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("imageFilePath");
		image = path == null ? null : new File(path);
		terNumber = getIntent().getStringExtra("terNumber");
	}

	@Override
	protected void onStart() {
		super.onStart();
		showProgressDialog("Uploading...");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		if (image == null || !image.isFile()) {
			finishWith(false, "This territory has no map to upload.");
			return;
		}
		Drive.DriveApi.newContents(getGoogleApiClient()).setResultCallback(contentsCallback);
	}

}

package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.io.File;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' OpenFileActivityBuilder: its IntentSender starts OpenFileActivity on
 * the account's Drive.
 */
public class OpenFileActivityBuilder {

	public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
	static final String EXTRA_FOLDER = "folder";
	static final String EXTRA_MIME_TYPES = "mime_types";

	private String[] mimeTypes = new String[0];

	public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
		this.mimeTypes = mimeTypes;
		return this;
	}

	/**
	 * Play services' build opens Drive's own picker, but this one starts OpenFileActivity over the
	 * root directory of the local account folder.
	 */
	public IntentSender build(GoogleApiClient client) {
		Intent intent = new Intent(client.getContext(), OpenFileActivity.class)
				.putExtra(EXTRA_FOLDER, new File(client.getAccountFolder(), "root").getPath())
				.putExtra(EXTRA_MIME_TYPES, mimeTypes);
		return PendingIntent.getActivity(client.getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
	}
}

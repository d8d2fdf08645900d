package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for Play services' Metadata: a file's title and type, kept beside its content as
 * "<content>.meta".
 */
public class Metadata {

	private final DriveId driveId;
	private final String title;
	final String mimeType;

	Metadata(DriveId driveId, String title, String mimeType) {
		this.driveId = driveId;
		this.title = title;
		this.mimeType = mimeType;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public String getTitle() {
		return title;
	}

	static File contentFile(GoogleApiClient client, DriveId id) {
		return new File(client.getAccountFolder(), id.resource);
	}

	/**
	 * Play services' Metadata comes from the Drive service, but this stub reads title and type
	 * from a Properties file named after the content file with ".meta" added.
	 */
	static Metadata read(GoogleApiClient client, DriveId id) throws IOException {
		return read(new File(contentFile(client, id).getPath() + ".meta"), id);
	}

	static Metadata read(File meta, DriveId id) throws IOException {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(meta);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new Metadata(id, properties.getProperty("title"), properties.getProperty("mimeType"));
	}

	void write(GoogleApiClient client) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("title", title);
		properties.setProperty("mimeType", mimeType);
		FileOutputStream out = new FileOutputStream(contentFile(client, driveId).getPath() + ".meta");
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}
}

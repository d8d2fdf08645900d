/*
 * A folder is a directory in the account's folder on this machine. Its files are found through
 * their ".meta" companions, and createFile names each new file with a random UUID inside the
 * folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' DriveFolder: a folder of the Drive stand-in in the account's folder.
 */
public class DriveFolder {

	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	private final DriveId id;

	DriveFolder(DriveId id) {
		this.id = id;
	}

	/** The folder's files, by title. */
	public PendingResult<DriveApi.MetadataBufferResult> listChildren(final GoogleApiClient client) {
		return new PendingResult<DriveApi.MetadataBufferResult>(new Callable<DriveApi.MetadataBufferResult>() {
			@Override
			public DriveApi.MetadataBufferResult call() throws IOException {
				List<Metadata> children = new ArrayList<Metadata>();
				File[] files = Metadata.contentFile(client, id).listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.getName().endsWith(".meta")) {
							String name = file.getName().substring(0, file.getName().length() - 5);
							children.add(Metadata.read(client, new DriveId(id.resource + "/" + name)));
						}
					}
				}
				// Children come back sorted by title.
				Collections.sort(children, new Comparator<Metadata>() {
					@Override
					public int compare(Metadata lhs, Metadata rhs) {
						return lhs.getTitle().compareTo(rhs.getTitle());
					}
				});
				return new DriveResult(Status.SUCCESS, new MetadataBuffer(children));
			}
		});
	}

	/** Puts the contents in this folder as a new file with the title and type given. */
	public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changes,
			final Contents contents) {
		return new PendingResult<DriveFileResult>(new Callable<DriveFileResult>() {
			@Override
			public DriveFileResult call() throws IOException {
				DriveId fileId = new DriveId(id.resource + "/" + UUID.randomUUID());
				File content = Metadata.contentFile(client, fileId);
				content.getParentFile().mkdirs();
				contents.close();
				if (!contents.file.renameTo(content)) {
					return new DriveResult(Status.INTERNAL_ERROR, null);
				}
				new Metadata(fileId, changes.title, changes.mimeType).write(client);
				return new DriveResult(Status.SUCCESS, new DriveFile(fileId));
			}
		});
	}
}

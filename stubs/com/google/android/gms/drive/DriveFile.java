/*
 * Each file lives as a real file in the account's folder on this machine, and its title and type
 * are kept apart by Metadata.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' DriveFile: a file of the Drive stand-in, kept as a real file in the
 * account's folder.
 */
public class DriveFile implements DriveResource {

	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;

	public interface DownloadProgressListener {
	}

	private final DriveId id;

	DriveFile(DriveId id) {
		this.id = id;
	}

	@Override
	public DriveId getDriveId() {
		return id;
	}

	/** Read-only contents read the file itself; write-only ones fill a working copy. */
	public PendingResult<DriveApi.ContentsResult> openContents(final GoogleApiClient client, final int mode,
			DownloadProgressListener listener) {
		// The download listener is ignored. A missing file answers INTERNAL_ERROR, and a
		// write-only open starts an empty working copy beside the file.
		return new PendingResult<DriveApi.ContentsResult>(new Callable<DriveApi.ContentsResult>() {
			@Override
			public DriveApi.ContentsResult call() throws IOException {
				File content = Metadata.contentFile(client, id);
				if (!content.isFile()) {
					return new DriveResult(Status.INTERNAL_ERROR, null);
				}
				File file = mode == MODE_READ_ONLY ? content
						: File.createTempFile("contents", null, content.getParentFile());
				return new DriveResult(Status.SUCCESS, new Contents(file));
			}
		});
	}

	public PendingResult<Status> commitAndCloseContents(final GoogleApiClient client, final Contents contents) {
		return new PendingResult<Status>(new Callable<Status>() {
			@Override
			public Status call() throws IOException {
				contents.close();
				// Commit renames the working copy over the file.
				return contents.file.renameTo(Metadata.contentFile(client, id)) ? Status.SUCCESS
						: Status.INTERNAL_ERROR;
			}
		});
	}

	public PendingResult<Status> discardContents(final GoogleApiClient client, final Contents contents) {
		return new PendingResult<Status>(new Callable<Status>() {
			@Override
			public Status call() throws IOException {
				contents.close();
				if (!contents.file.equals(Metadata.contentFile(client, id))) {
					contents.file.delete();
				}
				return Status.SUCCESS;
			}
		});
	}

	@Override
	public PendingResult<MetadataResult> getMetadata(final GoogleApiClient client) {
		return new PendingResult<MetadataResult>(new Callable<MetadataResult>() {
			@Override
			public MetadataResult call() {
				try {
					return new DriveResult(Status.SUCCESS, Metadata.read(client, id));
				} catch (IOException e) {
					return new DriveResult(Status.INTERNAL_ERROR, null);
				}
			}
		});
	}
}

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' DriveApi. Drive's servers are not rebuilt: the account's Drive is a
 * folder on this machine, with "root" for the user's files and "appfolder" for the app's own.
 */
public class DriveApi {

	public interface MetadataBufferResult extends Result {
		MetadataBuffer getMetadataBuffer();
	}

	public interface ContentsResult extends Result {
		Contents getContents();
	}

	public DriveFolder getAppFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId("appfolder"));
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId("root"));
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	/** Empty contents for a file that createFile will make. */
	public PendingResult<ContentsResult> newContents(final GoogleApiClient client) {
		return new PendingResult<ContentsResult>(new Callable<ContentsResult>() {
			@Override
			public ContentsResult call() throws IOException {
				File folder = client.getAccountFolder();
				folder.mkdirs();
				return new DriveResult(Status.SUCCESS, new Contents(File.createTempFile("contents", null, folder)));
			}
		});
	}

	public OpenFileActivityBuilder newOpenFileActivityBuilder() {
		return new OpenFileActivityBuilder();
	}
}

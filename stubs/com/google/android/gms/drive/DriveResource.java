package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Play services' DriveResource: a file or folder of the Drive stand-in.
 */
public interface DriveResource {

	interface MetadataResult extends Result {
		Metadata getMetadata();
	}

	PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

	DriveId getDriveId();
}

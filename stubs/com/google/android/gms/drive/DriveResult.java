package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

/**
 * The Drive stand-in's answer to every kind of call: a status and what the call produced.
 */
class DriveResult implements DriveApi.MetadataBufferResult, DriveApi.ContentsResult,
		DriveFolder.DriveFileResult, DriveResource.MetadataResult {

	private final Status status;
	private final Object value;

	DriveResult(Status status, Object value) {
		this.status = status;
		this.value = value;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public MetadataBuffer getMetadataBuffer() {
		return (MetadataBuffer) value;
	}

	@Override
	public Contents getContents() {
		return (Contents) value;
	}

	@Override
	public DriveFile getDriveFile() {
		return (DriveFile) value;
	}

	@Override
	public Metadata getMetadata() {
		return (Metadata) value;
	}
}

package com.google.android.gms.drive;

/**
 * Stand-in for Play services' Drive entry point.
 */
public final class Drive {
	public static final DriveApi DriveApi = new DriveApi();
}

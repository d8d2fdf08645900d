package com.dropbox.client2.android;

import java.io.File;

/**
 * Where the Dropbox stand-in keeps its files: the system property "dropbox.dir", by default
 * "dropbox-standin" in the temporary folder. Each account has a folder; "tokens" maps the tokens
 * issued to their accounts.
 */
public final class DropboxFolder {

	public static File root() {
		return new File(System.getProperty("dropbox.dir",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
	}

	public static File tokens() {
		return new File(root(), "tokens");
	}
}

/*
 * Keeps each signed-in account's files in a folder on this machine, not on Dropbox's servers. The
 * length, the revision and the progress listener are ignored, whereas the SDK uses them.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.DropboxFolder;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the Dropbox SDK's DropboxAPI. Dropbox's servers are not rebuilt: the signed-in
 * account's files are kept under its folder in DropboxFolder.root(), at the paths the app names.
 */
public class DropboxAPI<SESS_T extends Session> {

	public static class Account {
		public final String displayName;

		Account(String displayName) {
			this.displayName = displayName;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		return new Account(accountName());
	}

	public void putFileOverwrite(String path, InputStream in, long length, ProgressListener listener)
			throws DropboxException {
		File file = new File(new File(DropboxFolder.root(), accountName()), path);
		file.getParentFile().mkdirs();
		try {
			copy(in, new FileOutputStream(file));
		} catch (IOException e) {
			throw new DropboxException(e.getMessage());
		}
	}

	public void getFile(String path, String rev, OutputStream out, ProgressListener listener)
			throws DropboxException {
		File file = new File(new File(DropboxFolder.root(), accountName()), path);
		if (!file.isFile()) {
			throw new DropboxException("Not found: " + path);
		}
		try {
			copy(new FileInputStream(file), out);
		} catch (IOException e) {
			throw new DropboxException(e.getMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.close();
	}

	private String accountName() throws DropboxException {
		// The account is the name written in the token's file under DropboxFolder.tokens(). A null
		// token, a missing file or an unreadable file all give "Not signed in".
		String token = session.getOAuth2AccessToken();
		File tokenFile = new File(DropboxFolder.tokens(), String.valueOf(token));
		try {
			if (token != null && tokenFile.isFile()) {
				return new String(Files.readAllBytes(tokenFile.toPath()), "UTF-8");
			}
		} catch (IOException e) {
			// treated as not signed in
		}
		throw new DropboxException("Not signed in");
	}
}

package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Play services' Contents: a file's bytes while open. Writing goes to a working copy
 * that commit or createFile puts in place.
 */
public class Contents {

	final File file;
	private InputStream in;
	private OutputStream out;

	Contents(File file) {
		this.file = file;
	}

	public InputStream getInputStream() {
		try {
			if (in == null) {
				in = new FileInputStream(file);
			}
			return in;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public OutputStream getOutputStream() {
		try {
			if (out == null) {
				out = new FileOutputStream(file);
			}
			return out;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void close() throws IOException {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
	}
}

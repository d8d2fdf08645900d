package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for Play services' GoogleApiClient. Sign-in is not rebuilt: connect() succeeds at once
 * for the account named. The Drive stand-in keeps that account's files in a folder on this machine,
 * under the system property "drive.dir" (by default "drive-standin" in the temporary folder).
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public static class Builder {
		private final Context context;
		private String accountName = "default";
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setAccountName(String accountName) {
			this.accountName = accountName;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, accountName, callbacks);
		}
	}

	private final Context context;
	private final String accountName;
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	private GoogleApiClient(Context context, String accountName, ConnectionCallbacks callbacks) {
		this.context = context;
		this.accountName = accountName;
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		if (callbacks != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (connected) {
						callbacks.onConnected(null);
					}
				}
			});
		}
	}

	public void blockingConnect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	/** Stand-in only: the context the client was built with. */
	public Context getContext() {
		return context;
	}

	/** Stand-in only: the folder holding the connected account's Drive. */
	public File getAccountFolder() {
		File root = new File(System.getProperty("drive.dir",
				new File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath()));
		return new File(root, accountName);
	}
}

package com.bridara.territorymanagerfree.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Background work on Google Drive with its own connection for the account chosen in Settings: it
 * connects, runs doInBackgroundConnected, and disconnects.
 */
public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final GoogleApiClient client;

	public ApiClientAsyncTask(Context context) {
		String account = context.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)
				.getString("googleAccount", "");
		client = new GoogleApiClient.Builder(context).setAccountName(account).build();
	}

	@Override
	protected final Result doInBackground(Params... params) {
		client.blockingConnect();
		try {
			return doInBackgroundConnected(params);
		} finally {
			client.disconnect();
		}
	}

	protected abstract Result doInBackgroundConnected(Params... params);

	protected GoogleApiClient getGoogleApiClient() {
		return client;
	}
}

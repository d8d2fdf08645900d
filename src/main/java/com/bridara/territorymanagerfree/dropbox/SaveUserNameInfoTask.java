/*
 * Looks up the linked Dropbox account on AsyncTask's background thread and commits its display
 * name under dropBoxAccount in the given preferences. If accountInfo throws DropboxException, the
 * trace is printed and nothing is stored.
 */
package com.bridara.territorymanagerfree.dropbox;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

public class SaveUserNameInfoTask extends AsyncTask<Void, Void, Void>{
	
	private DropboxAPI<?> mApi;
	private SharedPreferences prefs;
	
	public SaveUserNameInfoTask(SharedPreferences pref, DropboxAPI<?> api)
	{
		this.prefs = pref;
		this.mApi = api;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		DropboxAPI.Account acc;
		try {
			acc = mApi.accountInfo();
			
			prefs.edit().putString("dropBoxAccount", acc.displayName).commit();
			
			
		} catch (DropboxException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	
}

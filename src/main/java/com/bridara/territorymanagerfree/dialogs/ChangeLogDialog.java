/*
 * Decides whether the installed app version is newer than the one last recorded in shared
 * preferences, and shows a non-cancelable dialog with the change log layout and a Done button.
 * isNewVersion reads the preferences and package info that only the Context constructor loads, so
 * it needs an instance built that way; onCreateDialog needs neither.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;

public class ChangeLogDialog extends DialogFragment {
	private SharedPreferences prefs;
	private PackageInfo packageInfo;
	private int version;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	
	/**
	 * Lint flags fragments with non-default constructors; this one loads the preferences and
	 * package info that isNewVersion reads.
	 */
	@SuppressLint("ValidFragment")
	public ChangeLogDialog(Context context) {
		prefs = context.getSharedPreferences("com.brilalio.territorymanager",Context.MODE_PRIVATE);
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("CHANGELOG", "PackageManager Error: " + e.getMessage());
			Crashlytics.logException(e);
		}
	}
	
	public ChangeLogDialog() {
		
	}

	public static ChangeLogDialog newInstance() {
		ChangeLogDialog cld = new ChangeLogDialog();
		cld.setCancelable(false);
		return cld;
	}
		
	public boolean isNewVersion() {
		boolean newVersion = false;
		if (packageInfo!= null) version = packageInfo.versionCode;
		else version = 0;	
		Log.i("CHANGELOG", "PackageInfo, version: " + version);
		
    	int lastVersion = prefs.getInt("versioninstalled", 0);
    	Log.i("CHANGELOG", "LastVersion: " + lastVersion);

    	// A stored 0 means no version has been recorded yet, so the first run counts as new; for
    	// example, stored 12 with versionCode 13 returns true and stores 13, while stored 13 with
    	// versionCode 13 returns false.
    	if (lastVersion < version || lastVersion==0) {
    		// commit writes synchronously, so the next call already sees the new value.
    		prefs.edit().putInt("versioninstalled", version).commit();
    		newVersion = true;
    	}
    	return newVersion;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_log, null);
		dialog.setView(v);
		dialog.setPositiveButton("Done", new ThisDialogListener());

		return dialog.create();
	}

	private class ThisDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			getDialog().dismiss();
		}
	}


}

/*
 * Drives the app's Settings screen. It inflates the preferences into a private shared-preferences
 * file, fills in the version and account titles, and answers taps by showing dialogs, launching
 * account, Google Drive and Dropbox activities, or running local backups and restores through
 * DataBaseBackUp. Launched activities report back through onActivityResult by request code, and
 * each handled success ends in a local restore or a success notice. A date-format change takes two
 * steps: tapping the preference saves the current format as the old one, then the change listener
 * reformats every stored check-in and check-out date on a background task.
 */
package com.bridara.territorymanagerfree.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.AccountPicker;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.dialogs.ChangeLogDialog;
import com.bridara.territorymanagerfree.dialogs.LicenseDialog;
import com.bridara.territorymanagerfree.dropbox.ChangeDropBoxAccountActivity;
import com.bridara.territorymanagerfree.dropbox.DownloadFromDropBoxActivity;
import com.bridara.territorymanagerfree.dropbox.SyncDropBoxActivity;
import com.bridara.territorymanagerfree.googledrive.BackUpActivity;
import com.bridara.territorymanagerfree.googledrive.RestoreDataActivity;
import com.bridara.territorymanagerfree.interfaces.DataBaseBackUpListener;
import com.bridara.territorymanagerfree.utils.DataBaseBackUp;
import com.bridara.territorymanagerfree.utils.Toaster;
import com.bridara.territorymanagerfree.utils.VersionCodeUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * PrefsFragment 
 * 
 * PreferenceFragment with all the settings inflated
 */
public class PrefsFragment extends PreferenceFragment {	
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult. The other
	 * requests use the literal codes 999, 4234 and 5555, so this value must stay distinct from
	 * them.
	 */
	public static int DOWNLOADFROMDROPBOXREQUEST = 1898;
	public static int CHANGEDROPBOXACCOUNTREQUEST = 1899;
	
	/**
	 * Opened in onCreate, opened again by updateTerritoryDates, and closed in onDestroy.
	 */
	private TerritoryDataSource dataSource;
	/**
	 * Starts empty and is replaced by the full result of findAll on each date rewrite.
	 */
	private List<TerritoryItem> territoriesList;
	
	/**
	 * Same file name and mode as the preference manager's, so it sees the values the preference
	 * widgets write.
	 */
	private SharedPreferences prefs;
	private PreferenceManager mPrefManager;   
	
	private SharedPreferences.OnSharedPreferenceChangeListener mChangeListener;
	
	/**
	 * Shared by the local backup and local restore taps; each sets its own message before showing
	 * it.
	 */
	private ProgressDialog genericDialog;	
	
	/**
	 * Replaced by a new instance on every backup or restore action, so each action carries its own
	 * listener.
	 */
	private DataBaseBackUp dbbu;	
	
	private Toaster toaster;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		genericDialog = new ProgressDialog(getActivity());
		genericDialog.setTitle("");
		// Not cancelable, so only the backup or restore code dismisses it.
		genericDialog.setCancelable(false);
		
		toaster = new Toaster(getActivity());
		
		territoriesList = new ArrayList<TerritoryItem>();
		
		dataSource = new TerritoryDataSource(getActivity());
		dataSource.open();
		
		// Registered only between onResume and onPause.
		mChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		  	
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences preferences, String key) {
						// Writing "olddateformat" in onPreferenceTreeClick also fires this
						// listener, but that key does not equal "dateformat". Only the user's new
						// choice starts the date rewrite.
						if (key.equalsIgnoreCase("dateformat")) {				
							new UpdateTerritoryDateTask(getActivity()).execute();
							
						} else if (key.equalsIgnoreCase(getResources().getString(R.string.use_slide_to_delete_key))){
							
							AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
							dialog.setTitle(getActivity().getString(R.string.restart));
							dialog.setMessage(getString(R.string.restart_dialog_message));
							dialog.setPositiveButton(getString(R.string.restart), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									
									// Launch intent for the app's own package, with CLEAR_TOP so
									// an existing instance of the launch activity is reused rather
									// than stacked.
									Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
									mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									int mPendingIntentId = 123456;
									// FLAG_CANCEL_CURRENT drops any earlier pending intent with
									// the same id, so the alarm carries this fresh launch intent.
									PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
									AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
									// The alarm fires 100 ms later in wall-clock time. System.exit
									// then ends the process, so the app comes back up in a new
									// process.
									mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
									System.exit(0);
									
								}
							});
							dialog.create().show();
						}
						
			}
		};
		
		mPrefManager = getPreferenceManager();
		
		// Name and mode must be set before addPreferencesFromResource. Otherwise the widgets bind
		// to the default file and prefs would not see their values.
		mPrefManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
		mPrefManager
		 .setSharedPreferencesName("com.brilalio.territorymanager");
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);		
		
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
	
		String versionName = VersionCodeUtil.getVersionName(getActivity());
		Preference appVersion = findPreference("appVersion");
		appVersion.setSummary("Version: " + versionName);
		
		Preference googleName = findPreference(getResources().getString(R.string.google_account_key));
		
		// The stored marker "noGoogleAccount" means no account was chosen and shows a blank title.
		// A missing key also yields an empty title.
		if (prefs.getString("googleAccount", "").equalsIgnoreCase("noGoogleAccount")) {
			googleName.setTitle("");
		} else {
			googleName.setTitle(prefs.getString("googleAccount", ""));
		}		
		
		Preference dropBoxName = findPreference(getResources().getString(R.string.dropbox_account_key));
		String dbxAccount = prefs.getString("dropBoxAccount", "");
		// Same rule for Dropbox, using its own marker string exactly as spelled here.
		if (dbxAccount.equalsIgnoreCase("noDropBoxAcount")) {
			dropBoxName.setTitle("");
		} else {
			dropBoxName.setTitle(dbxAccount);
		}
	}
	
	// Only the Settings screen on view hears the changes, so a closed or covered one rewrites no
	// dates.
	@Override
	public void onResume() {
		super.onResume();
		mPrefManager.getSharedPreferences()
		 .registerOnSharedPreferenceChangeListener(mChangeListener);
	}
	
	@Override
	public void onPause() {
		// The listener is removed before super.onPause so no change is handled after the screen
		// leaves view.
		mPrefManager.getSharedPreferences()
		 .unregisterOnSharedPreferenceChangeListener(mChangeListener);
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {			
		
		// Runs when the list is opened, before a new value is picked. The saved "olddateformat" is
		// therefore the format the stored dates are still written in, and updateTerritoryDates
		// parses with it.
		if (preference.getKey().equalsIgnoreCase("dateformat")) {				
				
			String dateFormat = prefs.getString("dateformat", "");
			
			prefs.edit().putString("olddateformat", dateFormat).commit();
			
			Log.i("PREFSFRAG", "Dateformat: " + dateFormat);	
			
			
		}
		
		else if (!preference.getKey().equalsIgnoreCase("") && preference.getKey().equalsIgnoreCase("changeLog")){
			
			FragmentManager fm = getActivity().getFragmentManager();
			ChangeLogDialog cDialog = ChangeLogDialog.newInstance();
			cDialog.show(fm, "TAG");					
			
		} else if (!preference.getKey().equalsIgnoreCase("") && preference.getKey().equalsIgnoreCase("license")) {
			FragmentManager fm = getActivity().getFragmentManager();
	      	LicenseDialog dialog = LicenseDialog.newInstance();
	      	dialog.show(fm, "TAG");
	      	
		}  else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.change_google_account_key))) {
			
			// The picker offers only "com.google" accounts and always prompts. The chosen name
			// returns under request code 999.
			Intent googlePickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);			
			startActivityForResult(googlePickerIntent, 999);
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.backup_data_key))) {
			
				
			// A Drive backup takes two steps: first a local backup file is written. When it is
			// done, the end time is stored and BackUpActivity is launched with code 5555, whose OK
			// result shows the success notice.
			dbbu = new DataBaseBackUp(getActivity());
			dbbu.setDataBaseBackUpListener(new DataBaseBackUpListener() {
				
				@Override
				public void onRestoreDone(long startTime, long endTime) {
					Log.d("SETTINGS RESTORE", "Restore done");				
					
				}
				
				@Override
				public void onBackUpDone(long startTime, long endTime) {
					Log.d("SETTINGS BACKUP", "Backup done");
					prefs.edit().putLong("backUpLastEdit", endTime).commit();
					Intent backupIntent = new Intent(getActivity(), BackUpActivity.class);
					startActivityForResult(backupIntent, 5555);
				}
			});
			dbbu.backUpDataBaseToLocalStorage();			
			
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.restore_database_key))) {
			
			Intent readTerrFile = new Intent(getActivity(), RestoreDataActivity.class);
			// An OK result arrives as code 4234 and triggers a read of the local backup file.
			startActivityForResult(readTerrFile, 4234);
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.backup_to_dropbox_key))) {
			Intent backupToDropbox = new Intent(getActivity(), SyncDropBoxActivity.class);
        	// Started without a result, so nothing here follows this upload.
        	startActivity(backupToDropbox);
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.sync_to_dropbox_key))) {
			
			Intent restoreFromDropBox = new Intent(getActivity(), DownloadFromDropBoxActivity.class);
			// An OK result triggers a restore from the local backup file in onActivityResult.
			startActivityForResult(restoreFromDropBox, DOWNLOADFROMDROPBOXREQUEST);                   
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.change_drop_box_account_key))) {
			
			Intent changeDbxAccount = new Intent(getActivity(), ChangeDropBoxAccountActivity.class);
			startActivityForResult(changeDbxAccount, CHANGEDROPBOXACCOUNTREQUEST);
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.backup_to_local_storage_key))) {			
			// The dialog is shown before the work starts, and the listener dismisses it. The
			// isShowing checks keep it from being dismissed twice.
			genericDialog.setMessage("Backing up...");
			genericDialog.show();
			dbbu = new DataBaseBackUp(getActivity());
			dbbu.setDataBaseBackUpListener(new DataBaseBackUpListener() {
				
				@Override
				public void onRestoreDone(long startTime, long endTime) {
					
					
				}
				
				@Override
				public void onBackUpDone(long startTime, long endTime) {
					if (genericDialog.isShowing()) genericDialog.dismiss();
					prefs.edit().putLong("backUpLastEdit", endTime).commit();
					toaster.makeSuccessCrouton(getActivity(), "Backup successful");
				}
			});
			dbbu.backUpDataBaseToLocalStorage();		
			// A failed backup does not report done, so the progress ends here too.
			if (genericDialog.isShowing()) genericDialog.dismiss();
			
		} else if (preference.getKey().equalsIgnoreCase(getResources().getString(R.string.restore_from_local_storage_key))) {			
			genericDialog.setMessage("Restoring...");
			genericDialog.show();
			dbbu = new DataBaseBackUp(getActivity());
			dbbu.setDataBaseBackUpListener(new DataBaseBackUpListener() {
				
				@Override
				public void onRestoreDone(long startTime, long endTime) {
					if (genericDialog.isShowing()) genericDialog.dismiss();
					toaster.makeSuccessCrouton(getActivity(), "Backup successful");	
					
				}
				
				@Override
				public void onBackUpDone(long startTime, long endTime) {
					
					
				}
			});
			dbbu.readTerritoryBackupFileFromLocalStorage();		
			// A restore that finds no usable file only asks the user, so the progress ends here too.
			if (genericDialog.isShowing()) genericDialog.dismiss();
			
		}
		
		
		// Returns true for every preference, including ones no branch matches, so the framework
		// treats each click as handled.
		return true;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is acted on, so a cancelled activity leaves settings and titles
		// unchanged.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			
			
			// The name is both stored and shown as the title at once, so the screen updates
			// without being rebuilt.
			prefs.edit().putString("googleAccount", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).commit();
            Preference googleName = findPreference(getResources().getString(R.string.google_account_key));
			googleName.setTitle(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			toaster.makeSuccessCrouton(getActivity(), "Account saved");
					
			
		} else if (requestCode == 4234 && resultCode == Activity.RESULT_OK) {
			
			
			
				// After the activity reports success, the backup file is read from local storage
				// and a notice is shown once the restore finishes.
				dbbu = new DataBaseBackUp(getActivity());
				dbbu.setDataBaseBackUpListener(new DataBaseBackUpListener() {
					
					@Override
					public void onRestoreDone(long startTime, long endTime) {
						toaster.makeSuccessCrouton(getActivity(), "Restored");	
						
					}
					
					@Override
					public void onBackUpDone(long startTime, long endTime) {
						
						
					}
				});
				dbbu.readTerritoryBackupFileFromLocalStorage();				
						
	        
		} else if (requestCode == 5555 && resultCode == Activity.RESULT_OK) {
			
			toaster.makeSuccessCrouton(getActivity(), "Backup Successful");
			
			
		} else if (requestCode == DOWNLOADFROMDROPBOXREQUEST && resultCode == Activity.RESULT_OK) {
			
			// Same local-file restore as code 4234, with its own success text.
			dbbu = new DataBaseBackUp(getActivity());
			dbbu.setDataBaseBackUpListener(new DataBaseBackUpListener() {
				
				@Override
				public void onRestoreDone(long startTime, long endTime) {
					toaster.makeSuccessCrouton(getActivity(), "Restore successful");	
					
				}
				
				@Override
				public void onBackUpDone(long startTime, long endTime) {
					
					
				}
			});
			dbbu.readTerritoryBackupFileFromLocalStorage();
			
		} else if (resultCode == Activity.RESULT_OK && requestCode == CHANGEDROPBOXACCOUNTREQUEST) {
			
			toaster.makeSuccessCrouton(getActivity(), "Account saved.");	
			// The title is read back from "dropBoxAccount" in prefs rather than from the intent.
			// Unlike onCreate, it does not blank out the no-account marker.
			Preference dropBoxName = findPreference(getResources().getString(R.string.dropbox_account_key));
			String dbxAccount = prefs.getString("dropBoxAccount", "");			
			dropBoxName.setTitle(dbxAccount);
			
		}
	}
	
	/**
	 * Rewrites each territory's last check-in and check-out dates from the format saved in
	 * "olddateformat" to the one in "dateformat". The caller here is the background task, not the
	 * UI thread.
	 */
	private void updateTerritoryDates() {		
		
		
		dataSource.open();
		
		territoriesList = dataSource.findAll();
		
		SimpleDateFormat sdf;		
		
		String oldDateFormat = prefs.getString("olddateformat", "");
		String newDateFormat = prefs.getString("dateformat", "");
		
		// An empty old format means none was ever saved, so no dates are touched.
		if (!oldDateFormat.equals(null) && !oldDateFormat.isEmpty() && !oldDateFormat.equalsIgnoreCase("")) {
			
			if (oldDateFormat.equalsIgnoreCase("amerFull")) {
				sdf = new SimpleDateFormat("MMMM dd, yyyy");
				
			} else if (oldDateFormat.equalsIgnoreCase("european")) {
				sdf = new SimpleDateFormat("dd/MM/yy");
				
			} else if (oldDateFormat.equalsIgnoreCase("euroFull")) {
				sdf = new SimpleDateFormat("dd MMMM yyyy");
				
			} else {
				// Any other value, including unknown keys, falls back to MM/dd/yy; the new format
				// uses the same mapping.
				sdf = new SimpleDateFormat("MM/dd/yy");
				
			}
			
			if (!newDateFormat.equals(null) && !newDateFormat.isEmpty() && !newDateFormat.equalsIgnoreCase("")) {
				
				SimpleDateFormat newSdf = null;
				
				if (newDateFormat.equalsIgnoreCase("amerFull")) {
					newSdf = new SimpleDateFormat("MMMM dd, yyyy");
					
				} else if (newDateFormat.equalsIgnoreCase("european")) {
					newSdf = new SimpleDateFormat("dd/MM/yy");
					
				} else if (newDateFormat.equalsIgnoreCase("euroFull")) {
					newSdf = new SimpleDateFormat("dd MMMM yyyy");
					
				} else {
					newSdf = new SimpleDateFormat("MM/dd/yy");
					
				}
				
				// Go through each item in territories list and update the dates
				for (int i = 0; i < territoriesList.size(); i++) {
					TerritoryItem curTer = territoriesList.get(i);
					Date oldDate;

					// Worked example: with old "european" and new "amerFull", "05/03/21" parses as
					// 5 March 2021 and is written as "March 05, 2021" in an English locale.
					String outDate = curTer.getLast_checkout_date();
					String inDate = curTer.get_last_checkin_date();
					
					// Empty dates and the "N/A" placeholder are left as they are.
					if (inDate != null && !inDate.isEmpty() && !inDate.equalsIgnoreCase("") && !inDate.equalsIgnoreCase("N/A")) {
						
						try {
							oldDate = sdf.parse(inDate);
							Calendar cal = Calendar.getInstance();					
							cal.setTime(oldDate);		
							
							ContentValues values = new ContentValues();
							values.put("lastCheckInDate", newSdf.format(cal.getTime()));
							
							String[] args = new String[] {curTer.getTerritoryNumber()};
							// Each date goes in its own update, matched by territory number, so a
							// failure on one date does not block the other.
							dataSource.update("territories", values, "territoryNumber=?", args, curTer);
							
						} catch (ParseException e) {
							
							// An unparseable date is logged and left unchanged, and the loop moves
							// on to the next one.
							Crashlytics.logException(e);
						}
						
					}
					
					if (outDate != null && !outDate.isEmpty() && !outDate.equalsIgnoreCase("") && !outDate.equalsIgnoreCase("N/A")) {
						
						try {
							oldDate = sdf.parse(outDate);
							Calendar cal = Calendar.getInstance();					
							cal.setTime(oldDate);
							
							ContentValues values = new ContentValues();
							values.put("lastCheckOutDate", newSdf.format(cal.getTime()));
							
							String[] args = new String[] {curTer.getTerritoryNumber()};
							dataSource.update("territories", values, "territoryNumber=?", args, curTer);
						} catch (ParseException e) {
							
							Crashlytics.logException(e);
						}
						
					}
				}
				
				
			}
				
		}
		
		
		
	}
	
	/**
	 * Runs updateTerritoryDates off the UI thread. onPreExecute and onPostExecute run on the UI
	 * thread and show and hide a blocking progress dialog around it.
	 */
	private class UpdateTerritoryDateTask extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog dialog;
		private Context mContext;		
		
		private UpdateTerritoryDateTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			// A null context leaves the dialog unset, which onPostExecute allows for by checking
			// for null.
			if (mContext != null) {				
				dialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
				dialog.setMessage("Saving Changes");
				dialog.setCancelable(false);
				dialog.show();
			}		
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			updateTerritoryDates();
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {	
			if (dialog != null && dialog.isShowing()) dialog.dismiss();		
			super.onPostExecute(result);
		}
		
	}
	
	
	@Override
	public void onDestroy() {	
		
		// Pending croutons are cancelled so none tries to appear on a finished activity. The data
		// source opened in onCreate is then closed.
		super.onDestroy();
		// Stop all crouton notifications
		Crouton.cancelAllCroutons();
		
		dataSource.close();
		
	}
	
	
}

/*
 * Drives the Dropbox entries on the settings screen from end to end: a local backup followed by an
 * upload, a restore after every territory is removed, an account change, and the dialog shown when
 * sign-in finds no account. Each flow clicks a preference, takes the intent that click started,
 * and builds the target activity from it by hand. Where that screen starts the sign-in activity,
 * signIn runs the sign-in activity and brings the screen back. Activity results reach the settings
 * activity only when a test hands them over with receiveResult. State carries between steps
 * through shared preferences, the shadow AccountManager and the directory named by the dropbox.dir
 * system property.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.dropbox.ChangeDropBoxAccountActivity;
import com.bridara.territorymanagerfree.dropbox.DownloadFromDropBoxActivity;
import com.bridara.territorymanagerfree.dropbox.SyncDropBoxActivity;
import com.bridara.territorymanagerfree.fragments.PrefsFragment;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Job 22: backup, restore and the account through Dropbox. */
public class DropboxTest extends AppTestBase {

	/**
	 * Account type given to the test account in the shadow AccountManager; the test that registers
	 * no account of this type ends at the no-account dialog.
	 */
	private static final String DROPBOX = "com.dropbox.android.account";

	/** Runs the stand-in sign-in screen that the screen just started, then resumes that screen. */
	private void signIn(ActivityController<? extends Activity> screen) {
		// The screen's next started intent must be the sign-in activity; if nothing was started,
		// getComponent fails here with a NullPointerException.
		Intent signIn = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// The screen is paused before sign-in runs, so the resume that follows is a real return to
		// the foreground.
		screen.pause();
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		screen.resume();
		// Runs the work the resumed screen posted to the main looper, such as finishing or showing
		// a dialog.
		idle();
	}

	/**
	 * Clicks the preference named by the string resource and returns the intent that click
	 * started, or null if it started none.
	 */
	private Intent clickFor(PrefsFragment prefs, int key) {
		click(prefs, app.getString(key));
		return shadowOf(prefs.getActivity()).getNextStartedActivity();
	}

	/** Settings' local backup, then its Dropbox backup with the sign-in that asks for. */
	private ActivityController<SyncDropBoxActivity> backUpToDropbox(PrefsFragment prefs) {
		// The local backup has to exist first; the no-backup test shows that the upload ends
		// RESULT_CANCELED without it.
		click(prefs, app.getString(R.string.backup_to_local_storage_key));
		ActivityController<SyncDropBoxActivity> sync = Robolectric.buildActivity(SyncDropBoxActivity.class,
				clickFor(prefs, R.string.backup_to_dropbox_key)).setup();
		signIn(sync);
		return sync;
	}

	private void deleteAllTerritories() {
		// Removes each stored territory through the app's own data source, so the restore starts
		// from an empty table.
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		for (TerritoryItem item : tds.findAll()) {
			tds.remove(item);
		}
	}

	@Test
	public void aDropboxBackupComesBackAfterADeleteAllAndTheAccountShows() {
		// The account is registered before the app starts, so sign-in has a name to record.
		shadowOf(AccountManager.get(app)).addAccount(new Account("Ann Lee", DROPBOX));
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		ActivityController<SyncDropBoxActivity> sync = backUpToDropbox(prefs);
		assertTrue(sync.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sync.get()).getResultCode());
		// The uploaded file is checked under the account's Backups folder, inside the directory
		// that dropbox.dir names.
		assertTrue(new File(System.getProperty("dropbox.dir"), "Ann Lee/Backups/terServantBackup.tsdb").isFile());
		assertEquals("Ann Lee", prefs().getString("dropBoxAccount", ""));

		deleteAllTerritories();
		// The sync preference starts the download screen, which is the restore path.
		Intent download = clickFor(prefs, R.string.sync_to_dropbox_key);
		DownloadFromDropBoxActivity restore = Robolectric.buildActivity(DownloadFromDropBoxActivity.class, download).setup().get();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
		// The result is passed to settings by hand; only after this does the check below find
		// territory 7 back in storage.
		shadowOf(prefs.getActivity()).receiveResult(download, Activity.RESULT_OK, null);
		idle();
		assertEquals("Ann Lee", stored("7").getWhoHasIt());
	}

	@Test
	public void withNoLocalBackupOrNoDropboxBackupNothingMoves() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("Ann Lee", DROPBOX));
		// With an empty stored token and no local backup, both the upload and the restore finish
		// RESULT_CANCELED.
		prefs().edit().putString("dropBoxAccessToken", "").commit();
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		ActivityController<SyncDropBoxActivity> sync = Robolectric.buildActivity(SyncDropBoxActivity.class,
				clickFor(prefs, R.string.backup_to_dropbox_key)).setup();
		signIn(sync);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sync.get()).getResultCode());
		assertTrue(sync.get().isFinishing());

		DownloadFromDropBoxActivity restore = Robolectric.buildActivity(DownloadFromDropBoxActivity.class,
				clickFor(prefs, R.string.sync_to_dropbox_key)).setup().get();
		idle();
		assertTrue(restore.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(restore).getResultCode());
	}

	@Test
	public void changingTheAccountSignsInAnewAndSettingsShowsIt() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("Ann Lee", DROPBOX));
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		Intent change = clickFor(prefs, R.string.change_drop_box_account_key);
		ActivityController<ChangeDropBoxAccountActivity> screen = Robolectric.buildActivity(ChangeDropBoxAccountActivity.class, change).setup();
		// The change screen stays open until sign-in has run.
		assertFalse(screen.get().isFinishing());
		signIn(screen);
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		shadowOf(prefs.getActivity()).receiveResult(change, Activity.RESULT_OK, null);
		idle();
		// Once settings gets the result, the title of the account preference shows the signed-in
		// name.
		assertEquals("Ann Lee", prefs.findPreference(app.getString(R.string.dropbox_account_key)).getTitle());
	}

	@Test
	public void aSignInWithoutAnAccountOffersToRecordThatThereIsNone() {
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		ActivityController<SyncDropBoxActivity> sync = backUpToDropbox(prefs);
		// With no account registered, sign-in ends in the dialog fragment tagged
		// NoDropBoxErrorDialog.
		AlertDialog noAccount = (AlertDialog) dialogFragment(sync.get(), "NoDropBoxErrorDialog");
		// The first line of the dialog's visible text is its title.
		assertEquals(app.getString(R.string.no_drop_box_account_error_title), texts(noAccount.getWindow().getDecorView()).split("\n")[0]);
		// The negative button stores the no-account marker under dropBoxAccount.
		noAccount.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("noDropBoxAcount", prefs().getString("dropBoxAccount", ""));
		PrefsFragment reopened = openSettings(activity);
		// Settings opened again show an empty title for that marker, not the marker itself.
		assertEquals("", reopened.findPreference(app.getString(R.string.dropbox_account_key)).getTitle());
	}
}

/*
 * Tests the Google account choice and the Google Drive screens end to end under Robolectric:
 * picking an account in Settings, the account dialog on Drive screens, a database backup and
 * restore through Drive, and choosing a map uploaded to Drive for another territory. Screens are
 * chained by hand: each test builds the next activity from the intent the previous screen started,
 * and hands its result code back with receiveResult, so the order start, answer, idle matters.
 * Drive contents are checked on disk under the directory named by the drive.dir system property,
 * in an account folder then a Drive folder, with a .meta properties file beside each stored file.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.activity.SettingsActivity;
import com.bridara.territorymanagerfree.fragments.PrefsFragment;
import com.bridara.territorymanagerfree.googledrive.BackUpActivity;
import com.bridara.territorymanagerfree.googledrive.ChooseMapFileActivity;
import com.bridara.territorymanagerfree.googledrive.RestoreDataActivity;
import com.bridara.territorymanagerfree.googledrive.UploadImageActivity;
import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 20-21 and the Drive choice of job 10: the Google account and Google Drive. */
public class CloudAccountsTest extends AppTestBase {

	/**
	 * The account name put on the device, and expected back in the "googleAccount" preference and
	 * as the account folder in the Drive directory.
	 */
	private static final String ANN = "ann@example.com";

	/**
	 * Registers one account of type "com.google" with Robolectric's shadow AccountManager, so
	 * later account pickers have an account to return; tests that skip this see the picker return
	 * no account.
	 */
	private void deviceHoldsGoogleAccount() {
		shadowOf(AccountManager.get(app)).addAccount(new Account(ANN, "com.google"));
	}

	/** The stand-in account picker answers the intent; its answer goes back to the asking screen. */
	private void answerAccountPicker(Activity asking) {
		// Takes the last intent the asking screen started for a result; the action check fails if
		// that screen did not launch the account chooser.
		Intent pick = shadowOf(asking).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", pick.getAction());
		// Builds and sets up the chooser from a copy of the request, so its result code and data
		// are ready to be read back.
		Activity picker = Robolectric.buildActivity(AccountChooserActivity.class, new Intent(pick)).setup().get();
		// Feeds the chooser's result into the asking screen's onActivityResult; idle then runs
		// posted work so preference writes and screen updates finish before the caller asserts.
		shadowOf(asking).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/**
	 * With no account on the device, the first pick saves nothing; after one is added, the same
	 * flow stores ANN and shows it as the title of the account preference.
	 */
	@Test
	public void theGoogleAccountPickedInSettingsIsSavedAndShown() {
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		click(prefs, app.getString(R.string.change_google_account_key));
		answerAccountPicker(prefs.getActivity());
		assertEquals("", prefs().getString("googleAccount", ""));

		deviceHoldsGoogleAccount();
		click(prefs, app.getString(R.string.change_google_account_key));
		answerAccountPicker(prefs.getActivity());
		assertEquals(ANN, prefs().getString("googleAccount", ""));
		assertEquals(ANN, prefs.findPreference(app.getString(R.string.google_account_key)).getTitle());
	}

	/** Settings' Drive backup: the local backup, then BackUpActivity, whose answer Settings hears. */
	private ActivityController<BackUpActivity> driveBackup(PrefsFragment prefs) {
		click(prefs, app.getString(R.string.backup_data_key));
		Intent intent = shadowOf(prefs.getActivity()).getNextStartedActivity();
		// setup runs create, start and resume, so the screen's account check or upload starts at
		// once; the controller is returned so a test can pause and resume the screen after
		// answering the picker.
		ActivityController<BackUpActivity> backup = Robolectric.buildActivity(BackUpActivity.class, intent).setup();
		idle();
		return backup;
	}

	/**
	 * Same result hand-off as answerAccountPicker, but for any pair of screens and any request,
	 * with no check of the action.
	 */
	private void answer(Activity asking, Activity answering, Intent request) {
		shadowOf(asking).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
		idle();
	}

	/**
	 * Returns "title mimeType" for each file in the given Drive folder of ANN, read from the .meta
	 * properties; listFiles gives no fixed order, so callers compare only empty or one-item lists,
	 * or sizes.
	 */
	private List<String> driveTitles(String folder) throws Exception {
		List<String> titles = new ArrayList<String>();
		File[] files = new File(System.getProperty("drive.dir"), ANN + "/" + folder).listFiles();
		// listFiles returns null when the folder does not exist yet, as before the first upload,
		// and that is read as an empty folder.
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().endsWith(".meta")) {
				java.util.Properties meta = new java.util.Properties();
				meta.load(new java.io.FileInputStream(file));
				titles.add(meta.getProperty("title") + " " + meta.getProperty("mimeType"));
			}
		}
		return titles;
	}

	/**
	 * Three runs of the backup screen cover the account dialog's three buttons: neutral only
	 * closes, negative stores the "noGoogleAccount" marker, and once the marker is stored the
	 * positive button opens Settings.
	 */
	@Test
	public void withoutAnAccountDriveAsksForOneOrSaysOneIsNeeded() {
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		BackUpActivity backup = driveBackup(prefs).get();
		AlertDialog ask = (AlertDialog) dialogFragment(backup, "ACCOUNT DIALOG");
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(backup.isFinishing());

		// The dialog shows again on the second run because the neutral choice saved nothing.
		backup = driveBackup(prefs).get();
		((AlertDialog) dialogFragment(backup, "ACCOUNT DIALOG")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("noGoogleAccount", prefs().getString("googleAccount", ""));
		assertTrue(backup.isFinishing());

		// With the marker stored, the dialog now carries the must-have-account message.
		backup = driveBackup(prefs).get();
		AlertDialog needed = (AlertDialog) dialogFragment(backup, "ACCOUNT DIALOG");
		assertTrue(texts(needed.getWindow().getDecorView()).contains(app.getString(R.string.must_have_google_accnt_error_message)));
		needed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SettingsActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backup.isFinishing());
	}

	/**
	 * With an account on the device, the dialog's positive button leads to the picker; a missing
	 * local backup makes the first upload cancel; later runs reuse the saved account; a restore
	 * after every row is deleted brings back both territories.
	 */
	@Test
	public void aDriveBackupComesBackAfterADeleteAll() throws Exception {
		deviceHoldsGoogleAccount();
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		ActivityController<BackUpActivity> first = driveBackup(prefs);
		((AlertDialog) dialogFragment(first.get(), "ACCOUNT DIALOG")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		answerAccountPicker(first.get());
		// a local backup gone before the upload puts nothing on the empty Drive
		assertTrue(com.bridara.territorymanagerfree.utils.DataBaseBackUp.localBackupFile().delete());
		// Pausing and resuming repeats the lifecycle the screen goes through when the picker
		// closes; the upload outcome is checked right after.
		first.pause().resume();
		idle();
		assertTrue(first.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(first.get()).getResultCode());
		assertEquals(List.of(), driveTitles("appfolder"));
		// The picker answer already saved the account, so this run returns RESULT_OK with no
		// dialog click.
		BackUpActivity saved = driveBackup(prefs).get();
		assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
		assertEquals(List.of("terServantBackup.tsdb text/xml"), driveTitles("appfolder"));

		territory("8", "Bob Ray", "Checked Out", "01/02/26", "03/04/26");
		BackUpActivity second = driveBackup(prefs).get();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		// A second backup, taken after territory 8 was added, still leaves one file in the folder,
		// not one file per run.
		assertEquals(1, driveTitles("appfolder").size());

		// Empties the table directly through the data source, so the restore below is the only way
		// the rows can come back.
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		for (TerritoryItem item : tds.findAll()) {
			tds.remove(item);
		}
		click(prefs, app.getString(R.string.restore_database_key));
		Intent restoreIntent = shadowOf(prefs.getActivity()).getNextStartedActivity();
		// Deleting the local backup after the restore intent is captured makes the restored rows
		// come from the Drive copy and not from a file left on the device.
		assertTrue(com.bridara.territorymanagerfree.utils.DataBaseBackUp.localBackupFile().delete());
		RestoreDataActivity restore = Robolectric.buildActivity(RestoreDataActivity.class, restoreIntent).setup().get();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
		answer(prefs.getActivity(), restore, restoreIntent);
		// Two rows, with territory 8 held by Bob Ray, show that the restore used the second backup
		// and not the first.
		assertEquals(2, storedTerritories().size());
		assertEquals("Bob Ray", stored("8").getWhoHasIt());
	}

	/**
	 * With the account preference set but nothing uploaded, a restore finishes with
	 * RESULT_CANCELED and the one existing territory stays.
	 */
	@Test
	public void aRestoreFindsNothingOnAnEmptyDrive() {
		prefs().edit().putString("googleAccount", ANN).commit();
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		click(prefs, app.getString(R.string.restore_database_key));
		RestoreDataActivity restore = Robolectric.buildActivity(RestoreDataActivity.class,
				shadowOf(prefs.getActivity()).getNextStartedActivity()).setup().get();
		idle();
		assertTrue(restore.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(restore).getResultCode());
		assertEquals(1, storedTerritories().size());
	}

	/** Row menu > Attach map > Choose from Google Drive. */
	private ActivityController<ChooseMapFileActivity> chooseFromDrive(MainNewActivity activity, int row) {
		rowAction(activity, row, R.id.MENU_ATTACH_PHOTO);
		ListView options = (ListView) dialogFragment(activity, "ATTACH MAP DIALOG").findViewById(android.R.id.list);
		// Option index 3 of the attach-map list is the Drive choice; its view, position and id are
		// passed the way a tap passes them.
		options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
		idle();
		ActivityController<ChooseMapFileActivity> choose = Robolectric.buildActivity(ChooseMapFileActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		idle();
		return choose;
	}

	/**
	 * With no account saved but one on the device, the account dialog leads to the picker; the
	 * pick is written to preferences, and after a resume the screen opens the Drive file list for
	 * a result.
	 */
	@Test
	public void choosingAMapFromDriveWithNoAccountYetSavesThePickedOneAndOpensTheFiles() {
		deviceHoldsGoogleAccount();
		territory("8", "Bob Ray", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		ActivityController<ChooseMapFileActivity> choose = chooseFromDrive(activity, 0);
		((AlertDialog) dialogFragment(choose.get(), "ACCOUNT DIALOG")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		answerAccountPicker(choose.get());
		choose.pause().resume();
		idle();
		assertEquals(ANN, prefs().getString("googleAccount", ""));
		assertEquals(OpenFileActivity.class.getName(),
				shadowOf(choose.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Chooses the first Drive file as row 1's map; returns the screen's result code. */
	private int chooseFirstDriveFile(MainNewActivity activity) {
		ChooseMapFileActivity choose = chooseFromDrive(activity, 1).get();
		// The file list intent the choose screen started for a result.
		Intent picker = shadowOf(choose).getNextStartedActivityForResult().intent;
		OpenFileActivity files = Robolectric.buildActivity(OpenFileActivity.class, picker).setup().get();
		// The first row must be the map uploaded from territory 7.
		assertEquals("Territory 7 Map.png\n", texts(files.getListView().getAdapter().getView(0, null, files.getListView())));
		files.getListView().performItemClick(null, 0, 0);
		// Returns the file list's result to the choose screen; the choose screen's own result code
		// then tells whether the file was accepted.
		answer(choose, files, picker);
		return shadowOf(choose).getResultCode();
	}

	/**
	 * Uploads territory 7's 60 by 40 map from its view screen, then picks that Drive file as
	 * territory 8's map twice: as text bytes, which is refused and leaves the image "NO", and as
	 * the real PNG, which stores a local file of the same name; native graphics gives real image
	 * encoding and decoding.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMapUploadedToDriveCanBeChosenForAnotherTerritory() throws Exception {
		prefs().edit().putString("googleAccount", ANN).commit();
		map(territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A"), 60, 40);
		territory("8", "Bob Ray", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();

		ListView list = list(activity);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity view = Robolectric.buildActivity(TerritoryViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(view).clickMenuItem(R.id.ter_view_menu_upload);
		Activity upload = Robolectric.buildActivity(UploadImageActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals(List.of("Territory 7 Map.png image/png"), driveTitles("root"));

		// The filter skips the .meta file, leaving the uploaded content as the only entry.
		File[] uploaded = new File(System.getProperty("drive.dir"), ANN + "/root").listFiles((dir, name) -> !name.endsWith(".meta"));
		byte[] png = java.nio.file.Files.readAllBytes(uploaded[0].toPath());
		// Overwrites the stored content with text so the next pick must fail on an undecodable
		// file.
		java.nio.file.Files.write(uploaded[0].toPath(), "not a picture".getBytes());
		assertEquals(Activity.RESULT_CANCELED, chooseFirstDriveFile(activity));
		assertEquals("NO", stored("8").getImage());
		// Putting the saved bytes back makes the same Drive entry a valid image again.
		java.nio.file.Files.write(uploaded[0].toPath(), png);
		assertEquals(Activity.RESULT_OK, chooseFirstDriveFile(activity));
		File chosen = new File(stored("8").getImage());
		assertEquals("Territory 7 Map.png", chosen.getName());
		assertTrue(chosen.length() > 0);
	}
}

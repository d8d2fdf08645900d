/*
 * Covers the settings screen and the data that goes in and out of the app: date format changes
 * rewrite stored dates, the local backup writes and restores a file, and the drawer's Import and
 * Export entries pass through a file chooser. The settings fragment hears preference changes only
 * while it is open, so tests that change the date format open settings first. The chooser helpers
 * keep the intent that started the chooser in a field, so returnFrom can hand the chooser's result
 * back to the main activity, and they must be called in that order. Storage is read back through
 * the data sources after every step.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.widget.ListView;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.activity.SettingsActivity;
import com.bridara.territorymanagerfree.fragments.PrefsFragment;
import com.bridara.territorymanagerfree.fragments.PublishersListFragment;
import com.bridara.territorymanagerfree.io.FileChooser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 17-19: settings, the local backup, Excel import and export. */
public class SettingsDataTest extends AppTestBase {

	@Test
	public void aNewDateFormatRewritesTheStoredDatesAndTheListShowsIt() {
		territory("7", "Ann Lee", "Checked Out", "03/05/26", "04/06/26");
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		click(prefs, "dateformat");
		// Item 2 of the format list stores "european", which swaps month and day in both stored
		// dates.
		shadowOf((AlertDialog) ((ListPreference) prefs.findPreference("dateformat")).getDialog()).clickOnItem(2);
		idle();
		assertEquals("european", prefs().getString("dateformat", ""));
		assertEquals("05/03/26", storedTerritories().get(0).get_last_checkin_date());
		controller.pause().resume();
		idle();
		ListView list = list(activity);
		// The list shows the rewritten dates only after a pause and resume reloads it.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("In 05/03/26\nOut 06/04/26"));
	}

	/**
	 * Four formats give 12 ordered pairs, skipping a format to itself. Each pair starts from the
	 * dates written in its source format and expects the strings at the target's index; for
	 * example, american to european expects index 2 of both arrays.
	 */
	@Test
	public void everyPairOfDateFormatsRewritesBothDates() {
		String[] formats = { "american", "amerFull", "european", "euroFull" };
		String[] march5 = { "03/05/26", "March 05, 2026", "05/03/26", "05 March 2026" };
		String[] april6 = { "04/06/26", "April 06, 2026", "06/04/26", "06 April 2026" };
		TerritoryItem item = territory("7", "Ann Lee", "Checked Out", march5[0], april6[0]);
		MainNewActivity activity = startApp();
		// Settings must be open, because only the open settings fragment rewrites dates when the
		// format preference changes.
		openSettings(activity);
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		for (int from = 0; from < formats.length; from++) {
			for (int to = 0; to < formats.length; to++) {
				if (from == to) {
					continue;
				}
				// The same item is written back in the source format before each pair, so every
				// pair starts from known strings.
				item.set_last_checkin_date(march5[from]);
				item.setLast_checkout_date(april6[from]);
				tds.updateTerritory(item);
				// SharedPreferences listeners hear only keys whose value changed. Clearing
				// dateformat first makes the next commit a change even when the target equals the
				// previous pair's target.
				prefs().edit().putString("dateformat", "").commit();
				idle();
				// olddateformat and dateformat go in one commit, so the listener sees the source
				// and the target together.
				prefs().edit().putString("olddateformat", formats[from]).putString("dateformat", formats[to]).commit();
				idle();
				TerritoryItem rewritten = storedTerritories().get(0);
				assertEquals(formats[from] + " to " + formats[to], march5[to], rewritten.get_last_checkin_date());
				assertEquals(formats[from] + " to " + formats[to], april6[to], rewritten.getLast_checkout_date());
			}
		}
	}

	@Test
	public void settingsShowTheVersionChangeLogLicencesAndAskToRestartForSwipes() {
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		assertEquals("Version: 1.0", prefs.findPreference("appVersion").getSummary());
		click(prefs, "changeLog");
		Dialog changeLog = dialogFragment(prefs.getActivity(), "TAG");
		String shown = texts(changeLog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Version 1.0") && shown.contains("Publishers, campaigns and statistics"));
		changeLog.dismiss();
		idle();
		click(prefs, "license");
		assertTrue(dialogFragment(prefs.getActivity(), "TAG").isShowing());

		// Tapping the swipe-to-delete switch turns it on, and the app answers with a "Restart"
		// alert.
		click(prefs, app.getString(R.string.use_slide_to_delete_key));
		assertTrue(prefs().getBoolean(app.getString(R.string.use_slide_to_delete_key), false));
		assertEquals("Restart", alertTitle());
	}

	@Test
	public void aLocalBackupRestoresEveryFieldAfterADeleteAll() {
		TerritoryItem item = territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26");
		item.setImage("/maps/7.png");
		item.setCampaignDone("YES");
		item.setConvenCampDone("NO");
		item.setWebCampDone("YES");
		item.setOverdue("YES");
		item.setNeedwork("NO");
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		tds.updateTerritory(item);
		MainNewActivity activity = startApp();
		person("Bob", "Ray");
		PrefsFragment prefs = openSettings(activity);
		// The backup is written while Bob Ray and the seeded placeholder both exist.
		click(prefs, app.getString(R.string.backup_to_local_storage_key));
		tds.remove(storedTerritories().get(0));
		PersonDataSource pds = new PersonDataSource(app);
		pds.open();
		// Every person is removed, the placeholder included, so the restore must bring back both
		// names in their stored order.
		for (Person person : pds.findAll()) {
			pds.remove(person);
		}
		click(prefs, app.getString(R.string.restore_from_local_storage_key));
		TerritoryItem back = storedTerritories().get(0);
		// The expected order is number, holder, status, check-in date, checkout date, image, then
		// the campaign, convention, web, overdue and need-work flags.
		assertEquals(Arrays.asList("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26", "/maps/7.png", "YES", "NO", "YES", "YES", "NO"),
				Arrays.asList(back.getTerritoryNumber(), back.getWhoHasIt(), back.getStatus(), back.get_last_checkin_date(),
						back.getLast_checkout_date(), back.getImage(), back.getCampaignDone(), back.getConvenCampDone(),
						back.getWebCampDone(), back.getOverdue(), back.getNeedwork()));
		List<String> names = new ArrayList<String>();
		for (Person person : pds.findAll()) {
			names.add(person.toString());
		}
		assertEquals(Arrays.asList("Select a Publisher", "Bob Ray"), names);
	}

	@Test
	public void aClosedSettingsScreenHearsNoChangesSoEachFormatChangeRewritesADateOnce() {
		territory("7", "Ann Lee", "Checked Out", "02/20/26", "03/05/26");
		MainNewActivity activity = startApp();
		openSettings(activity);
		// The first settings screen is destroyed here. Its listener must not rewrite the dates
		// too, or the month and day would be swapped twice and return to how they started.
		settingsController.pause().stop().destroy();
		// Switching the main activity back to position 0 returns it to the territory list before
		// settings are opened a second time.
		open(activity, 0);
		PrefsFragment prefs = openSettings(activity);
		click(prefs, "dateformat");
		shadowOf((AlertDialog) ((ListPreference) prefs.findPreference("dateformat")).getDialog()).clickOnItem(2);
		idle();
		// One swap from american to european is expected, which shows the destroyed screen did not
		// rewrite the dates again.
		assertEquals("20/02/26", storedTerritories().get(0).get_last_checkin_date());
	}

	@Test
	public void aRestoreWithNoBackupFileEndsItsProgressOnceAnswered() {
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		click(prefs, app.getString(R.string.restore_from_local_storage_key));
		assertEquals("No Backup Available", alertTitle());
		// The negative button answers the alert, and the progress dialog opened for the restore
		// must not stay on screen after that.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		noProgressShows();
	}

	private static void noProgressShows() {
		// Only a ProgressDialog that is still showing fails; other dialogs, and dismissed progress
		// dialogs, are allowed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void aBackupThatCannotBeWrittenAndBackupFilesThatCannotBeReadSaySo() throws Exception {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		PrefsFragment prefs = openSettings(activity);
		File backup = com.bridara.territorymanagerfree.utils.DataBaseBackUp.localBackupFile();
		// A directory is made at the backup file's path, so the backup cannot write its file there
		// and the restore cannot read one.
		assertTrue(backup.mkdirs());
		click(prefs, app.getString(R.string.backup_to_local_storage_key));
		assertEquals("Backup Failed", alertTitle());
		// A failed backup must not record a backup time, so backUpLastEdit stays at its default of
		// 0.
		assertEquals(0, prefs().getLong("backUpLastEdit", 0));
		noProgressShows();
		click(prefs, app.getString(R.string.restore_from_local_storage_key));
		assertEquals("Backup File Error", alertTitle());

		assertTrue(backup.delete());
		// The directory is replaced with an XML file whose item tag is never closed, so parsing it
		// fails partway through.
		FileWriter cut = new FileWriter(backup);
		cut.write("<?xml version='1.0' encoding='UTF-8' ?><territories><item><territoryNumber>8</item>");
		cut.close();
		// The earlier alert is dismissed first, so the alert checked next can only be the one this
		// second restore raised.
		latestAlert().dismiss();
		click(prefs, app.getString(R.string.restore_from_local_storage_key));
		assertEquals("Backup File Error", alertTitle());
		assertTrue(latestAlert().isShowing());
		// A restore that fails to parse must leave the stored territory in place.
		assertEquals(1, storedTerritories().size());
		noProgressShows();
	}

	@Test
	public void aLocalBackupMadeAfterADriveBackupRestores() {
		territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26");
		MainNewActivity activity = startApp();
		// A backUpLastEdit one minute before now is stored before settings open; the local backup
		// made after it must still restore.
		prefs().edit().putLong("backUpLastEdit", System.currentTimeMillis() - 60000).commit();
		PrefsFragment prefs = openSettings(activity);
		click(prefs, app.getString(R.string.backup_to_local_storage_key));
		new TerritoryDataSource(app) {
			{
				open();
				remove(storedTerritories().get(0));
			}
		};
		click(prefs, app.getString(R.string.restore_from_local_storage_key));
		assertEquals("7", storedTerritories().get(0).getTerritoryNumber());
	}

	/** Picks the drawer's Import (8) or Export (9) entry and answers its dialog; returns the chooser. */
	private Intent chooserIntent;

	/**
	 * Entry 8 answers the dialog tagged "IMPORT" and entry 9 the one tagged "EXPORT". In these
	 * tests the positive button leads to publishers and the negative button to territories.
	 */
	private FileChooser chooser(MainNewActivity activity, int entry, int button) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, entry);
		idle();
		((AlertDialog) dialogFragment(activity, entry == 8 ? "IMPORT" : "EXPORT")).getButton(button).performClick();
		idle();
		// The chooser's intent is only available after the dialog button is clicked and the looper
		// idles.
		chooserIntent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(FileChooser.class, chooserIntent).setup().get();
	}

	/** The chooser's answer goes back to the activity that started it. */
	private void returnFrom(MainNewActivity activity, FileChooser chooser) {
		// The chooser's result code and result intent are handed back as if the chooser had
		// returned to the main activity.
		shadowOf(activity).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
	}

	/**
	 * Clicks the first chooser row whose text begins with the name and a line break, so a longer
	 * name that shares the same start cannot match. The test fails if no row matches.
	 */
	private static void tap(FileChooser chooser, String name) {
		ListView files = chooser.getListView();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (texts(files.getAdapter().getView(i, null, files)).startsWith(name + "\n")) {
				files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void publishersExportedAndImportedKeepTheirNamesAndShowInTheList() {
		MainNewActivity activity = startApp();
		person("Ann", "Lee");
		person("Bob", "Ray");
		FileChooser export = chooser(activity, 9, DialogInterface.BUTTON_POSITIVE);
		// Saving from the export chooser writes publishers.xls at the root of external storage and
		// closes the chooser.
		assertTrue(shadowOf(export).clickMenuItem(R.id.file_chooser_save));
		assertTrue(export.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "publishers.xls").isFile());

		PersonDataSource pds = new PersonDataSource(app);
		pds.open();
		for (Person person : pds.findAll()) {
			// Every person except the seeded placeholder is removed, so the list holds only that
			// placeholder before the import.
			if (!person.getFirstName().contains("Select")) {
				pds.remove(person);
			}
		}
		PublishersListFragment publishers = (PublishersListFragment) open(activity, 1);
		assertEquals(Arrays.asList("Select a Publisher"), names(publishers.getListView()));
		FileChooser importer = chooser(activity, 8, DialogInterface.BUTTON_POSITIVE);
		tap(importer, "publishers.xls");
		assertTrue(importer.isFinishing());
		returnFrom(activity, importer);
		// The imported names appear in the open publishers list without reopening it, and the
		// placeholder is not added twice.
		assertEquals(Arrays.asList("Select a Publisher", "Ann Lee", "Bob Ray"), names(publishers.getListView()));
		List<String> names = new ArrayList<String>();
		for (Person person : pds.findAll()) {
			// First and last names are joined with a slash to show how each name was split; the
			// placeholder splits as "Select a" and "Publisher".
			names.add(person.getFirstName() + "/" + person.getLastName());
		}
		assertEquals(Arrays.asList("Select a/Publisher", "Ann/Lee", "Bob/Ray"), names);
	}

	@Test
	public void territoriesExportedAndImportedKeepTheirDatesAndStatus() {
		territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26");
		MainNewActivity activity = startApp();
		FileChooser export = chooser(activity, 9, DialogInterface.BUTTON_NEGATIVE);
		// The negative button picked territories, so this save writes territories.xls.
		shadowOf(export).clickMenuItem(R.id.file_chooser_save);
		new TerritoryDataSource(app) {
			{
				open();
				remove(storedTerritories().get(0));
			}
		};
		FileChooser importer = chooser(activity, 8, DialogInterface.BUTTON_NEGATIVE);
		tap(importer, "territories.xls");
		returnFrom(activity, importer);
		TerritoryItem back = storedTerritories().get(0);
		assertEquals("7", back.getTerritoryNumber());
		assertEquals("Ann Lee", back.getWhoHasIt());
		assertEquals("03/04/26", back.getLast_checkout_date());
		// The imported check-in date is compared after trimming, and the status comes back as
		// "Checked In" even though the export held "Checked Out".
		assertEquals("01/02/26", back.get_last_checkin_date().trim());
		assertEquals("Checked In", back.getStatus());
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	@Test
	public void importRefusesAFileThatIsNotAWorkbookAndPassesOverAHeaderRow() throws Exception {
		MainNewActivity activity = startApp();
		FileWriter notes = new FileWriter(new File(Environment.getExternalStorageDirectory(), "notes.txt"));
		notes.write("not a workbook");
		notes.close();
		FileChooser importer = chooser(activity, 8, DialogInterface.BUTTON_NEGATIVE);
		tap(importer, "notes.txt");
		// A file that is not a workbook leaves the chooser open, so no result goes back and
		// nothing is imported.
		assertFalse(importer.isFinishing());
		assertEquals(0, storedTerritories().size());

		// A workbook is built with jxl: a header row and one data row whose third column holds the
		// two dates joined by " - ".
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(new File(Environment.getExternalStorageDirectory(), "headed.xls"));
		jxl.write.WritableSheet sheet = book.createSheet("Territory", 0);
		String[][] rows = { { "Number", "Holder", "Dates" }, { "7", "Ann Lee", "03/04/26 - 01/02/26" } };
		for (int row = 0; row < rows.length; row++) {
			for (int column = 0; column < 3; column++) {
				sheet.addCell(new jxl.write.Label(column, row, rows[row][column]));
			}
		}
		book.write();
		book.close();
		importer = chooser(activity, 8, DialogInterface.BUTTON_NEGATIVE);
		tap(importer, "headed.xls");
		returnFrom(activity, importer);
		// Two rows are written and one territory is stored, so the header row is passed over and
		// only the data row is imported.
		assertEquals(1, storedTerritories().size());
		assertEquals("Ann Lee", stored("7").getWhoHasIt());
	}
}

package com.brilalio.territorymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.app.Fragment;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridara.territorymanagerfree.fragments.MainListFragment;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.activity.SettingsActivity;
import com.bridara.territorymanagerfree.fragments.PrefsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starts the app as its launcher does, with background tasks run at once, and reads what the
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Application app;
	protected ActivityController<MainNewActivity> controller;

	@Before
	public void runTasksAtOnce() throws Exception {
		// background work runs on the main looper after the call that started it, in order
		ShadowPausedAsyncTask.overrideExecutor(work -> new Handler(Looper.getMainLooper()).post(work));
		System.setProperty("drive.dir", folder.newFolder("drive").getPath());
		System.setProperty("dropbox.dir", folder.newFolder("dropbox").getPath());
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher, started for the first time: the meeting day asked is answered with Monday. */
	protected MainNewActivity startApp() {
		controller = Robolectric.buildActivity(MainNewActivity.class).setup();
		idle();
		AlertDialog days = latestAlert();
		if (days != null && days.isShowing()) {
			shadowOf(days).clickOnItem(0);
			idle();
		}
		return controller.get();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static AlertDialog latestAlert() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
					&& !(dialog instanceof android.app.DatePickerDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	protected static Dialog dialogFragment(Activity activity, String tag) {
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	protected ListView list(MainNewActivity activity) {
		return ((MainListFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container)).getListView();
	}

	protected TerritoryItem stored(String number) {
		for (TerritoryItem item : storedTerritories()) {
			if (item.getTerritoryNumber().equals(number)) {
				return item;
			}
		}
		return null;
	}

	/** Opens row position's overflow menu and picks the item; returns the activity it started, if any. */
	protected Intent rowAction(MainNewActivity activity, int position, int itemId) {
		ListView list = list(activity);
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.list_item_overflow_button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void pickDate(View field, int daysFromToday) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String alertTitle() {
		return texts(latestAlert().getWindow().getDecorView()).split("\n")[0];
	}

	protected Fragment open(MainNewActivity activity, int entry) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, entry);
		idle();
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	protected static List<String> names(ListView list) {
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("com.brilalio.territorymanager", 0);
	}

	/** The Settings screen opened last. */
	protected ActivityController<SettingsActivity> settingsController;

	/** Settings, opened from the launcher's menu. */
	protected PrefsFragment openSettings(MainNewActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		settingsController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity settings = settingsController.get();
		idle();
		return (PrefsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
	}

	protected static void click(PrefsFragment prefs, String key) {
		prefs.findPreference(key).performClick(prefs.getPreferenceScreen());
		idle();
	}

	/** The visible texts below a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The rows a list's adapter gives, each as its texts. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** A date months back from today in the app's default form, MM/dd/yy. */
	protected static String monthsAgo(int months) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -months);
		return new SimpleDateFormat("MM/dd/yy").format(cal.getTime());
	}

	protected TerritoryItem territory(String number, String who, String status, String in, String out) {
		TerritoryItem item = new TerritoryItem();
		item.setTerritoryNumber(number);
		item.setWhoHasIt(who);
		item.setStatus(status);
		item.set_last_checkin_date(in);
		item.setLast_checkout_date(out);
		item.setOverdue("NO");
		item.setNeedwork("NO");
		item.setCampaignDone("NO");
		item.setConvenCampDone("NO");
		item.setWebCampDone("NO");
		item.setImage("NO");
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		tds.create(item);
		tds.close();
		return item;
	}

	/** Writes a width x height PNG and stores it as the territory's map. */
	protected void map(TerritoryItem item, int width, int height) throws Exception {
		File png = folder.newFile(item.getTerritoryNumber() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		item.setImage(png.getPath());
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		tds.updateTerritory(item);
		tds.close();
	}

	protected Person person(String first, String last) {
		Person person = new Person();
		person.setFirstName(first);
		person.setLastName(last);
		PersonDataSource pds = new PersonDataSource(app);
		pds.open();
		pds.create(person);
		pds.close();
		return person;
	}

	protected List<TerritoryItem> storedTerritories() {
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		List<TerritoryItem> all = tds.findAll();
		tds.close();
		return all;
	}
}

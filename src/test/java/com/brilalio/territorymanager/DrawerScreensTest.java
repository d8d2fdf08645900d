/*
 * Tests, under Robolectric, the navigation drawer's other screens and the main options menu:
 * adding, searching, sorting and deleting publishers; the status lists and their three-month
 * cutoff in two date formats; campaign progress and the campaign tabs; statistics counts; chart
 * drawing; the menu actions; and the spring that animates bars. Most tests seed rows through the
 * base class, start the app, open a drawer entry by index and read the list adapter back, so the
 * expected values depend on the drawer order behind open and pick. A few tests read a private
 * chart field through ReflectionHelpers, or draw views into bitmaps to check pixels.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.PopupMenu;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.brilalio.territorymanagerfree.Copyright;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.graphlibrary.graphlib.Dynamics;
import com.bridara.graphlibrary.graphlib.PieChart;
import com.bridara.graphlibrary.graphlib.BarGraph;
import com.bridara.graphlibrary.graphlib.Graph;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.robolectric.annotation.GraphicsMode;
import com.bridara.territorymanagerfree.activity.CampaignTerritories;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.activity.SettingsActivity;
import com.bridara.territorymanagerfree.fragments.StatisticsFragment;
import com.bridara.territorymanagerfree.fragments.PublishersListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 12-16: the drawer's other screens and the main menu. */
public class DrawerScreensTest extends AppTestBase {

	/**
	 * Opens the new-person dialog with the list's New button, fills both names and presses Done;
	 * it returns the dialog so callers can check whether it closed or retry with other text.
	 */
	private Dialog addPublisher(MainNewActivity activity, String first, String last) {
		activity.findViewById(R.id.base_list_fragment_new_button).performClick();
		idle();
		// "TAG" is the fragment tag the dialog is shown under.
		Dialog dialog = dialogFragment(activity, "TAG");
		((EditText) dialog.findViewById(R.id.newperson_firstname)).setText(first);
		((EditText) dialog.findViewById(R.id.newperson_lastname)).setText(last);
		dialog.findViewById(R.id.newperson_done_button).performClick();
		idle();
		return dialog;
	}

	/**
	 * The "Select a Publisher" row is there before any add and is sorted like a name; added
	 * publishers appear in the order they were added.
	 */
	@Test
	public void publishersAreAddedSearchedSortedAndDeleted() {
		MainNewActivity activity = startApp();
		PublishersListFragment publishers = (PublishersListFragment) open(activity, 1);
		assertEquals(Arrays.asList("Select a Publisher"), names(publishers.getListView()));
		// A publisher that is accepted closes the dialog.
		assertFalse(addPublisher(activity, "Cy", "Able").isShowing());
		addPublisher(activity, "Ann", "Zed");
		addPublisher(activity, "Bob", "Moe");
		assertEquals(Arrays.asList("Select a Publisher", "Cy Able", "Ann Zed", "Bob Moe"), names(publishers.getListView()));

		// A search that finds nobody, and a cancelled one, leave the sort acting on the rows shown.
		shadowOf(activity).clickMenuItem(R.id.action_search);
		AlertDialog search = latestAlert();
		((EditText) search.findViewById(R.id.search_edit_text)).setText("Nobody");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		shadowOf(latestAlert()).clickOnItem(0);
		// Sort option 0 orders by the whole name: Ann, Bob, Cy, then Select.
		assertEquals(Arrays.asList("Ann Zed", "Bob Moe", "Cy Able", "Select a Publisher"), names(publishers.getListView()));
		shadowOf(activity).clickMenuItem(R.id.action_search);
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		shadowOf(latestAlert()).clickOnItem(1);
		// Option 1 orders by the last word of each name: Able, Moe, Publisher, Zed.
		assertEquals(Arrays.asList("Cy Able", "Bob Moe", "Select a Publisher", "Ann Zed"), names(publishers.getListView()));

		ListView list = publishers.getListView();
		// A long press on the first shown row, Cy Able after the last sort, opens the context
		// menu; item 0 removes that row.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = latestAlert();
		shadowOf(menu).clickOnItem(0);
		idle();
		assertEquals(Arrays.asList("Bob Moe", "Select a Publisher", "Ann Zed"), names(publishers.getListView()));

		shadowOf(activity).clickMenuItem(R.id.action_search);
		search = latestAlert();
		((EditText) search.findViewById(R.id.search_edit_text)).setText("Bob");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A search for "Bob" narrows the list to its one match.
		assertEquals(Arrays.asList("Bob Moe"), names(publishers.getListView()));
	}

	/**
	 * Long-presses the shown row at the given position and picks context item 0, the delete.
	 */
	private void deleteRow(PublishersListFragment publishers, int row) {
		ListView list = publishers.getListView();
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf(latestAlert()).clickOnItem(0);
		idle();
	}

	/**
	 * After the sort and a cancelled search, row 0 is Bob Moe; after a search that finds nobody,
	 * row 0 is Cy Able; each time the pressed row is the one removed, and the table ends with only
	 * the placeholder.
	 */
	@Test
	public void aLongPressDeleteRemovesThePressedPublisherAfterACancelledOrEmptySearch() {
		MainNewActivity activity = startApp();
		PublishersListFragment publishers = (PublishersListFragment) open(activity, 1);
		addPublisher(activity, "Cy", "Able");
		addPublisher(activity, "Bob", "Moe");
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		shadowOf(latestAlert()).clickOnItem(0);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		deleteRow(publishers, 0);
		assertEquals(Arrays.asList("Cy Able", "Select a Publisher"), names(publishers.getListView()));

		shadowOf(activity).clickMenuItem(R.id.action_search);
		AlertDialog search = latestAlert();
		((EditText) search.findViewById(R.id.search_edit_text)).setText("Nobody");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		deleteRow(publishers, 0);
		assertEquals(Arrays.asList("Select a Publisher"), names(publishers.getListView()));
		PersonDataSource pds = new PersonDataSource(app);
		pds.open();
		// The placeholder is a row in the person table too, so one entry remains.
		assertEquals(1, pds.findAll().size());
	}

	/**
	 * A last name of just a space counts as empty, and "LEE" matches the stored "Lee", so the
	 * duplicate check ignores case; after a refusal the dialog stays open.
	 */
	@Test
	public void addingAPublisherRefusesAnEmptyNameAndOneThatExists() {
		MainNewActivity activity = startApp();
		open(activity, 1);
		addPublisher(activity, "Ann", "Lee");
		Dialog dialog = addPublisher(activity, "Ann", " ");
		assertEquals("You Must Fill All Fields", alertTitle());
		((EditText) dialog.findViewById(R.id.newperson_lastname)).setText("LEE");
		dialog.findViewById(R.id.newperson_done_button).performClick();
		assertEquals("This Person Already Exists", alertTitle());
		assertTrue(dialog.isShowing());
	}

	/**
	 * Reads territory numbers from the adapter, so rows not laid out on screen are counted too.
	 */
	private static List<String> numbers(ListView list) {
		List<String> numbers = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(((TerritoryItem) list.getAdapter().getItem(i)).getTerritoryNumber());
		}
		return numbers;
	}

	/**
	 * Moves a "MM/dd/yy" date back by whole days; Calendar carries over months and years, so one
	 * day before the first of a month is the last day of the month before.
	 */
	private static String daysBefore(String date, int days) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
		Calendar cal = Calendar.getInstance();
		cal.setTime(format.parse(date));
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return format.format(cal.getTime());
	}

	/**
	 * Entries 2 and 3 list every checked-in and checked-out territory; entry 4 keeps only the
	 * checkout older than three months (territory 4, five months) and entry 5 only the check-in
	 * older than three months (territory 2, five months).
	 */
	@Test
	public void theStatusListsShowTheirTerritories() {
		territory("1", "Ann Lee", "Checked In", monthsAgo(1), "N/A");
		territory("2", "Bob Ray", "Checked In", monthsAgo(5), monthsAgo(6));
		territory("3", "Cy Day", "Checked Out", monthsAgo(2), monthsAgo(1));
		territory("4", "Dee Fox", "Checked Out", monthsAgo(6), monthsAgo(5));
		MainNewActivity activity = startApp();
		assertEquals(Arrays.asList("1", "2"), numbers(((ListFragment) open(activity, 2)).getListView()));
		assertEquals(Arrays.asList("3", "4"), numbers(((ListFragment) open(activity, 3)).getListView()));
		assertEquals(Arrays.asList("4"), numbers(((ListFragment) open(activity, 4)).getListView()));
		assertEquals(Arrays.asList("2"), numbers(((ListFragment) open(activity, 5)).getListView()));
	}

	/**
	 * A date exactly three months old is not yet listed, and one a day older is, on both the
	 * overdue entry (4) and the need-work entry (5).
	 */
	@Test
	public void overdueAndNeedWorkStartOneDayPastThreeMonths() throws Exception {
		territory("5", "Ann Lee", "Checked Out", "N/A", monthsAgo(3));
		territory("6", "Bob Ray", "Checked Out", "N/A", daysBefore(monthsAgo(3), 1));
		territory("7", "Cy Day", "Checked In", monthsAgo(3), "N/A");
		territory("8", "Dee Fox", "Checked In", daysBefore(monthsAgo(3), 1), "N/A");
		MainNewActivity activity = startApp();
		assertEquals(Arrays.asList("6"), numbers(((ListFragment) open(activity, 4)).getListView()));
		assertEquals(Arrays.asList("8"), numbers(((ListFragment) open(activity, 5)).getListView()));
	}

	/**
	 * With the date format switched to "euroFull", dates stored as "dd MMMM yyyy" are read in that
	 * format, so the six-month-old entries 5 and 7 are listed and today's 6 and 8 are not.
	 */
	@Test
	public void overdueAndNeedWorkReadTheDatesInTheChosenFormat() {
		MainNewActivity activity = startApp();
		// The preference is written after start but before any list is opened, so every list below
		// is opened after this write.
		prefs().edit().putString("dateformat", "euroFull").commit();
		SimpleDateFormat euroFull = new SimpleDateFormat("dd MMMM yyyy");
		Calendar sixMonthsAgo = Calendar.getInstance();
		sixMonthsAgo.add(Calendar.MONTH, -6);
		String old = euroFull.format(sixMonthsAgo.getTime());
		String recent = euroFull.format(Calendar.getInstance().getTime());
		territory("5", "Ann Lee", "Checked Out", "N/A", old);
		territory("6", "Bob Ray", "Checked Out", "N/A", recent);
		territory("7", "Cy Day", "Checked In", old, "N/A");
		territory("8", "Dee Fox", "Checked In", recent, "N/A");
		assertEquals(Arrays.asList("5"), numbers(((ListFragment) open(activity, 4)).getListView()));
		assertEquals(Arrays.asList("7"), numbers(((ListFragment) open(activity, 5)).getListView()));
	}

	/**
	 * Turns each rendered row into one line ending in "|", so a whole campaign list compares as
	 * one string.
	 */
	private static String campaignRows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (String row : rows(list)) {
			rows.append(row.trim().replace("\n", " ")).append('|');
		}
		return rows.toString();
	}

	/**
	 * With territory 1 of three marked done for two campaigns, those show 33 % (1 of 3) and the
	 * third shows 0 %; after the other two are marked complete in the tabs, the first campaign
	 * shows 100 %.
	 */
	@Test
	public void campaignsShowTheirProgressAndTerritoriesMoveBetweenTheTabs() {
		TerritoryItem one = territory("1", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("2", "Bob Ray", "Checked In", "01/02/26", "N/A");
		territory("3", "Cy Day", "Checked In", "01/02/26", "N/A");
		one.setCampaignDone("YES");
		one.setConvenCampDone("YES");
		TerritoryDataSource tds = new TerritoryDataSource(app);
		tds.open();
		// The setters change only the item in hand; updateTerritory writes the flags before the
		// app reads the table.
		tds.updateTerritory(one);
		tds.close();
		MainNewActivity activity = startApp();
		ListFragment campaigns = (ListFragment) open(activity, 6);
		assertEquals("Memorial Campaign 33 %|2014 Convention Campaign 33 %|JW.ORG Campaign 0 %|",
				campaignRows(campaigns.getListView()));

		ListView list = campaigns.getListView();
		// Tapping row 0 starts CampaignTerritories for the first campaign, which is then built
		// from the started intent.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		CampaignTerritories tabs = Robolectric.buildActivity(CampaignTerritories.class, intent).setup().get();
		idle();
		android.support.v4.app.ListFragment complete = (android.support.v4.app.ListFragment)
				tabs.getSupportFragmentManager().findFragmentByTag(CampaignTerritories.CAMPDONETAG);
		assertEquals(Arrays.asList("1"), numbers(complete.getListView()));
		// Tab 1 holds the not-done list, found by its own tag.
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(1));
		idle();
		android.support.v4.app.ListFragment incomplete = (android.support.v4.app.ListFragment)
				tabs.getSupportFragmentManager().findFragmentByTag(CampaignTerritories.CAMPNOTDONETAG);
		ListView notDone = incomplete.getListView();
		assertEquals(Arrays.asList("2", "3"), numbers(notDone));
		notDone.getAdapter().getView(0, null, notDone).findViewById(R.id.list_item_overflow_button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener with the mark-as-complete item, the call a tap on that entry
		// makes.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(
				popup.getMenu().findItem(R.id.context_campaign_incomplete_mark_as_complete));
		assertEquals(Arrays.asList("3"), numbers(notDone));
		notDone = incomplete.getListView();
		notDone.showContextMenuForChild(notDone.getChildAt(0));
		// Context item 0 on the last row marks it complete too, leaving the not-done list empty.
		shadowOf(latestAlert()).clickOnItem(0);
		assertEquals(Arrays.asList(), numbers(notDone));

		tabs.finish();
		// Pausing and resuming the main screen makes the campaign list show the new counts, with
		// the first campaign now at 3 of 3.
		controller.pause().resume();
		idle();
		assertEquals("Memorial Campaign 100 %|2014 Convention Campaign 33 %|JW.ORG Campaign 0 %|",
				campaignRows(campaigns.getListView()));
	}

	/**
	 * Taps a drawer entry through its adapter view without idling, so a caller can switch screens
	 * before the first screen's list work has run.
	 */
	private static void pick(MainNewActivity activity, int entry) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, entry);
	}

	/**
	 * Each status entry is left for the publisher list before idle lets its loading run; the app
	 * must keep running, and after sort option 3 on entry 0 the publisher list shows only its
	 * placeholder.
	 */
	@Test
	public void screensLeftBeforeTheirListsLoadKeepTheAppRunning() {
		territory("1", "Ann Lee", "Checked In", monthsAgo(6), "N/A");
		territory("2", "Bob Ray", "Checked Out", monthsAgo(7), monthsAgo(6));
		MainNewActivity activity = startApp();
		for (int entry = 2; entry <= 5; entry++) {
			pick(activity, entry);
			pick(activity, 1);
			idle();
		}
		pick(activity, 0);
		idle();
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		shadowOf(latestAlert()).clickOnItem(3);
		pick(activity, 1);
		idle();
		assertEquals(Arrays.asList("Select a Publisher"), names(((ListFragment) activity.getFragmentManager()
				.findFragmentById(R.id.frame_container)).getListView()));
	}

	@Test
	public void statisticsCountCheckInsPerMonthAndThisServiceYearsWork() {
		Calendar serviceYear = Calendar.getInstance();
		// Before September, the running service year began in September of the year before.
		if (serviceYear.get(Calendar.MONTH) < Calendar.SEPTEMBER) {
			serviceYear.add(Calendar.YEAR, -1);
		}
		serviceYear.set(serviceYear.get(Calendar.YEAR), Calendar.SEPTEMBER, 1);
		Calendar before = (Calendar) serviceYear.clone();
		before.add(Calendar.MONTH, -2);
		Calendar second = (Calendar) serviceYear.clone();
		second.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
		// Territories 1 and 4 are checked in on the first two days of the service year, and 2 and
		// 3 on one date two months before it.
		territory("1", "Ann Lee", "Checked In", format.format(second.getTime()), "N/A");
		territory("2", "Bob Ray", "Checked In", format.format(before.getTime()), "N/A");
		territory("3", "Cy Day", "Checked In", format.format(before.getTime()), "N/A");
		territory("4", "Dee Fox", "Checked In", format.format(serviceYear.getTime()), "N/A");
		MainNewActivity activity = startApp();
		StatisticsFragment statistics = (StatisticsFragment) open(activity, 7);
		PieChart pie = (PieChart) activity.findViewById(R.id.pie_chart);
		// The pie's private data holds two counts: territories checked in since the service year
		// began (1 and 4) and those not (2 and 3).
		assertTrue(Arrays.equals(new float[] { 2, 2 }, (float[]) ReflectionHelpers.getField(pie, "data")));

		activity.findViewById(R.id.bar_graph_card).performClick();
		idle();
		ListView months = (ListView) dialogFragment(activity, "DETAIL").findViewById(android.R.id.list);
		List<String> rows = rows(months);
		// One row per month, indexed by Calendar month number, each with the month name and its
		// check-in count.
		assertEquals(12, rows.size());
		String[] names = new java.text.DateFormatSymbols().getMonths();
		int beforeMonth = before.get(Calendar.MONTH);
		assertEquals(names[Calendar.SEPTEMBER] + "\n2\n", rows.get(Calendar.SEPTEMBER));
		assertEquals(names[beforeMonth] + "\n2\n", rows.get(beforeMonth));
		// The month after "before" has no check-ins, so its count is 0.
		assertEquals(names[(beforeMonth + 1) % 12] + "\n0\n", rows.get((beforeMonth + 1) % 12));
	}

	/**
	 * Lays the view out at 400 by 300 and draws it into a bitmap of the same size so pixels can be
	 * read.
	 */
	private static Bitmap drawn(View chart) {
		chart.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scans every pixel for an exact color match and returns on the first hit.
	 */
	private static boolean shows(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A two-point line graph and a bar graph with no data must draw without failing; a two-slice
	 * pie redrawn gives the same pixel at (200, 195); with labels and a title set, magenta and red
	 * pixels appear; native graphics gives real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chartsDrawSmallValuesMissingDataAndTextsAndRedrawAlike() {
		Activity activity = startApp();
		Graph line = new Graph(activity);
		line.setChartData(new float[] { 1, 2 });
		drawn(line);
		drawn(new BarGraph(activity));

		PieChart pie = new PieChart(activity);
		pie.setChartData(new float[] { 1, 1 });
		pie.setShowLabel(true);
		pie.setShowTitle(true);
		int firstSlice = drawn(pie).getPixel(200, 195);
		assertEquals(firstSlice, drawn(pie).getPixel(200, 195));
		pie.setXLabels(new String[] { "Worked", "Not Worked" });
		pie.setTitle("Worked This Year");
		pie.setLabelColor(Color.MAGENTA);
		pie.setTitleColor(Color.RED);
		Bitmap texts = drawn(pie);
		assertTrue(shows(texts, Color.MAGENTA));
		assertTrue(shows(texts, Color.RED));
	}

	@Test
	public void theMainMenuItemsDoTheirJobs() {
		territory("1", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		// The person is added after start, so delete-all has a real row to remove.
		person("Bob", "Ray");
		shadowOf(activity).clickMenuItem(R.id.action_delete_all_publishers);
		idle();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		PersonDataSource pds = new PersonDataSource(app);
		pds.open();
		assertEquals("Select a Publisher", pds.findAll().get(0).toString());
		assertEquals(1, pds.findAll().size());

		shadowOf(activity).clickMenuItem(R.id.action_delete_all_territories);
		idle();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, storedTerritories().size());

		shadowOf(activity).clickMenuItem(R.id.action_help);
		idle();
		assertTrue(dialogFragment(activity, "HELP").isShowing());
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_copyright);
		Intent copyright = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Copyright.class, copyright).setup().get();
		assertTrue(texts(screen.getWindow().getDecorView()).contains(activity.getString(R.string.copyright_statement)));
		RoboMenu hostMenu = new RoboMenu(activity);
		// Builds the options menu into a fresh RoboMenu to see which items the activity adds at
		// this point.
		activity.onCreateOptionsMenu(hostMenu);
		assertEquals(null, hostMenu.findItem(R.id.action_search));

		open(activity, 8);
		assertTrue(dialogFragment(activity, "IMPORT").isShowing());
		open(activity, 9);
		assertTrue(dialogFragment(activity, "EXPORT").isShowing());
	}

	@Test
	public void aBarsSpringComesToRestAtItsTarget() {
		// Steps the bar spring from 0 toward 20 in steps of 16 until it reports rest; it must end
		// exactly at 20 and pass above 20 on the way.
		Dynamics bar = new Dynamics(50, .15f);
		bar.setPosition(0, 0);
		bar.setTargetPosition(20, 0);
		float highest = 0;
		long now = 0;
		// The 1000-frame cap ends the loop if the spring never settles, so the test then fails on
		// the assertion below.
		for (int frame = 0; frame < 1000 && !bar.isAtRest(); frame++) {
			now += 16;
			bar.update(now);
			highest = Math.max(highest, bar.getPosition());
		}
		assertTrue(bar.isAtRest());
		// Zero tolerance: when at rest the position must equal the target, not just come near it.
		assertEquals(20f, bar.getPosition(), 0f);
		assertTrue("a light damping overshoots", highest > 20);
	}
}

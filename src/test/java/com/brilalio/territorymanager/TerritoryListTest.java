/*
 * Checks the main territory list from first start onward: the seeded data, how rows look, adding
 * through the plus button, search and every sort. Each test seeds storage through the base class
 * before startApp, then reads what is shown through the list adapter and not through storage,
 * because sort and search change only what the adapter holds. Add, search and sort each post work,
 * so the helpers and tests idle the looper before reading. Sort tests reopen the sort menu for
 * each choice, since the chosen item index selects the order.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.fragments.MainListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-4: the start, the territory list, adding a territory, search and sort. */
public class TerritoryListTest extends AppTestBase {

	/**
	 * Reads territory numbers from the adapter's items in the order shown, so filters and sorts
	 * can be compared as plain lists.
	 */
	private List<String> numbers(MainNewActivity activity) {
		List<String> numbers = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(((TerritoryItem) list.getAdapter().getItem(i)).getTerritoryNumber());
		}
		return numbers;
	}

	@Test
	public void firstStartAsksTheMeetingDayAndSeedsThePlaceholders() {
		MainNewActivity activity = startApp();
		// First start puts the list fragment into the frame container and stores "Monday" as the
		// meeting day without the test answering anything.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MainListFragment);
		assertEquals("Monday", app.getSharedPreferences("com.brilalio.territorymanager", 0).getString("meetingDay", ""));
		PersonDataSource people = new PersonDataSource(app);
		people.open();
		// First start seeds a placeholder person and a first campaign, so later tests can rely on
		// those entries coming first.
		assertEquals("Select a Publisher", people.findAll().get(0).toString());
		CampaignDataSource campaigns = new CampaignDataSource(app);
		campaigns.open();
		assertEquals("Memorial Campaign", campaigns.findAll().get(0).getName());
	}

	@Test
	public void rowsShowNumberHolderStatusDatesAndTheChosenColour() {
		// The colour preference is written before the app starts, so the first row already draws
		// with it.
		app.getSharedPreferences("com.brilalio.territorymanager", 0).edit().putString("color", "red").commit();
		territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26");
		MainNewActivity activity = startApp();
		ListView list = list(activity);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Territory 7\nOut\nAnn Lee\nIn 01/02/26\nOut 03/04/26\n", texts(row));
		int red = activity.getResources().getColor(R.color.red);
		// The row's line view uses the chosen colour resource as a ColorDrawable background.
		assertEquals(red, ((ColorDrawable) row.findViewById(R.id.better_list_item_line).getBackground()).getColor());
	}

	/**
	 * The plus button opens the add form as a dialog fragment tagged "TAG", and idle lets that
	 * fragment show first.
	 */
	private Dialog openAddDialog(MainNewActivity activity) {
		activity.findViewById(R.id.base_list_fragment_new_button).performClick();
		idle();
		return dialogFragment(activity, "TAG");
	}

	/**
	 * The last argument is a day offset from today; a positive value gives the future date that
	 * the add form refuses.
	 */
	private void fill(Dialog dialog, String number, String first, String last, int daysFromToday) {
		((EditText) dialog.findViewById(R.id.terNumber)).setText(number);
		((EditText) dialog.findViewById(R.id.firstName)).setText(first);
		((EditText) dialog.findViewById(R.id.lastName)).setText(last);
		pickDate(dialog.findViewById(R.id.date), daysFromToday);
	}

	@Test
	public void aTerritoryAddedThroughThePlusButtonShowsInTheList() {
		MainNewActivity activity = startApp();
		Dialog dialog = openAddDialog(activity);
		fill(dialog, "12", "Ann", "Lee", 0);
		dialog.findViewById(R.id.new_ter_done_button).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("12"), numbers(activity));
		ListView list = list(activity);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("Territory 12\nIn\nAnn Lee\n"));
	}

	@Test
	public void addingRefusesEmptyFieldsAFutureDateAndANumberThatExists() {
		territory("12", "Bob Ray", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		Dialog dialog = openAddDialog(activity);
		((EditText) dialog.findViewById(R.id.terNumber)).setText("13");
		dialog.findViewById(R.id.new_ter_done_button).performClick();
		assertEquals("You Must Fill All Fields", alertTitle());

		fill(dialog, "13", "Ann", "Lee", 2);
		dialog.findViewById(R.id.new_ter_done_button).performClick();
		assertEquals("Future Date", alertTitle());

		// Number 12 already exists. The form stays open after this third refusal and storage keeps
		// just the one territory.
		fill(dialog, "12", "Ann", "Lee", 0);
		dialog.findViewById(R.id.new_ter_done_button).performClick();
		assertEquals("Already Exists", alertTitle());
		assertTrue(dialog.isShowing());
		assertEquals(1, storedTerritories().size());
	}

	private void search(MainNewActivity activity, String number) {
		shadowOf(activity).clickMenuItem(R.id.action_search);
		AlertDialog search = latestAlert();
		((EditText) search.findViewById(R.id.search_edit_text)).setText(number);
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchFindsATerritoryByItsExactNumberQuotesIncluded() {
		territory("12", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("12'A", "Bob Ray", "Checked In", "01/02/26", "N/A");
		territory("120", "Cy Day", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		// "12" must match only itself, not "12'A" or "120", so matching is exact and not by
		// prefix.
		search(activity, "12");
		assertEquals(Arrays.asList("12"), numbers(activity));
		// The apostrophe is searched as an ordinary character and finds its one row.
		search(activity, "12'A");
		assertEquals(Arrays.asList("12'A"), numbers(activity));
	}

	@Test
	public void aTerritoryWithoutANumberListsFirst() {
		territory("5", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("", "Bob Ray", "Checked In", "01/02/26", "N/A");
		// A territory with an empty number lists before "5".
		assertEquals(Arrays.asList("", "5"), numbers(startApp()));
	}

	@Test
	public void eachSortShowsItsOrder() {
		territory("b2", "ann", "Checked In", monthsAgo(1), "N/A");
		territory("10", "Cy Day", "Checked Out", monthsAgo(6), monthsAgo(5));
		territory("9", "Bob Ray", "Checked In", monthsAgo(5), "N/A");
		territory("A1", "Dee", "Checked Out", monthsAgo(3), monthsAgo(1));
		MainNewActivity activity = startApp();
		// The default order puts "9" before "10", so numbers are not compared as plain strings.
		assertEquals(Arrays.asList("9", "10", "A1", "b2"), numbers(activity));
		String[][] expected = {
				{ "9", "10", "A1", "b2" }, // Territory
				{ "b2", "9", "10", "A1" }, // Who Has It
				{ "b2", "9" }, // Checked In
				{ "10", "A1" }, // Checked Out
				{ "9" }, // Need Work
				{ "10" } }; // Overdue
		for (int which = 0; which < expected.length; which++) {
			shadowOf(activity).clickMenuItem(R.id.action_sort_by);
			shadowOf(latestAlert()).clickOnItem(which);
			idle();
			assertEquals("sort " + which, Arrays.asList(expected[which]), numbers(activity));
		}
	}

	@Test
	public void aRowTapOpensTheTerritoryItsRowShowsAfterACancelledSearch() {
		territory("3", "Zed Ray", "Checked In", "01/02/26", "N/A");
		territory("25", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		// Item 1 sorts by holder, so "25" for Ann comes before "3" for Zed.
		shadowOf(latestAlert()).clickOnItem(1);
		idle();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		// Cancelling the search must leave the sorted order in place.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("25", "3"), numbers(activity));
		ListView list = list(activity);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Tapping the first row must open territory 25, the item at that sorted position, which
		// the intent carries under ".data.TerritoryItem".
		TerritoryItem opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(".data.TerritoryItem");
		assertEquals("25", opened.getTerritoryNumber());
	}
}

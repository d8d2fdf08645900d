/*
 * Drives one territory row at a time through the running app: a tap opens the view screen, and the
 * overflow menu leads to check out, check in, edit and delete. Each test seeds territories and
 * people through the base class, starts the main activity, and then calls rowAction, which returns
 * the intent for the next screen or null when the action is refused. The check-out and check-in
 * screens are then built from that intent with Robolectric. Each test ends by reading the stored
 * item back, since a screen that closes cleanly does not prove the write happened.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.brilalio.territorymanagerfree.CheckInActivity;
import com.brilalio.territorymanagerfree.CheckOutActivity;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.fragments.MainListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

/** Jobs 5-9: a row's tap and its overflow menu. */
public class RowActionsTest extends AppTestBase {

	/**
	 * Native graphics mode makes the map file decode into a real bitmap, so the width check below
	 * has true dimensions to read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRowTapShowsTheTerritoryWithItsMapAndInfoPane() throws Exception {
		// The map is made 64 wide and 48 high, and the width check on the view screen expects the
		// bitmap to keep that width of 64.
		map(territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26"), 64, 48);
		MainNewActivity activity = startApp();
		ListView list = list(activity);
		// A click on the row view records the started activity instead of running it, so the
		// intent has to be taken back out before the screen is built.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(TerritoryViewActivity.class.getName(), view.getComponent().getClassName());
		// The intent from the tap is reused exactly as the list built it, so the screen gets the
		// territory the same way it would on a device.
		Activity screen = Robolectric.buildActivity(TerritoryViewActivity.class, view).setup().get();
		// The pane joins number, holder, status and both dates, one per line; a change to its
		// layout or wording breaks this exact match.
		assertEquals("Territory : 7\nAnn Lee\nStatus: Checked Out\nChecked In: 01/02/26\nChecked Out: 03/04/26\n",
				texts(screen.findViewById(R.id.info_pane)));
		assertEquals(64, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
		// Hiding leaves the pane INVISIBLE rather than GONE, so it keeps its space, and showing it
		// again brings back VISIBLE.
		screen.findViewById(R.id.hide_info_button).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.info_pane).getVisibility());
		screen.findViewById(R.id.show_info_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.info_pane).getVisibility());
	}

	@Test
	public void checkOutStoresTheHolderTheDateAndTheStatus() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		person("Bob", "Ray");
		// The person is added after startApp, and position 1 of the spinner must hold it.
		Intent intent = rowAction(activity, 0, R.id.MENU_CHECK_OUT_ID);
		CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
		Spinner names = (Spinner) checkOut.findViewById(R.id.spinner_check_out);
		// Position 0 is left alone because the first-start seeding puts the "Select a Publisher"
		// entry first, so Bob Ray is at position 1.
		names.setSelection(1);
		// The spinner's selection callback is posted, not run at once, so the name field is only
		// filled after the looper idles.
		idle();
		assertEquals("Bob Ray", ((EditText) checkOut.findViewById(R.id.editTextCheckOutName)).getText().toString());
		// An offset of 0 picks today, which is why the stored checkout date equals monthsAgo(0).
		pickDate(checkOut.findViewById(R.id.editTextCheckOutDate), 0);
		checkOut.findViewById(R.id.check_out_ter_done_button).performClick();
		assertTrue(checkOut.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(checkOut).getResultCode());
		TerritoryItem out = stored("7");
		assertEquals("Checked Out", out.getStatus());
		assertEquals("Bob Ray", out.getWhoHasIt());
		assertEquals(monthsAgo(0), out.getLast_checkout_date());
		// Pausing and resuming the main activity reloads the list from storage, so the row read
		// next shows the new holder under "Out".
		controller.pause().resume();
		idle();
		assertTrue(texts(list(activity).getAdapter().getView(0, null, list(activity))).contains("Out\nBob Ray"));
	}

	@Test
	public void checkOutRefusesEmptyFieldsAFutureDateAndATerritoryAlreadyOut() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("8", "Cy Day", "Checked Out", "01/02/26", "02/02/26");
		MainNewActivity activity = startApp();
		CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class,
				rowAction(activity, 0, R.id.MENU_CHECK_OUT_ID)).setup().get();
		// With nothing filled in, the first refusal is the empty-fields alert. The date check has
		// not been reached yet.
		checkOut.findViewById(R.id.check_out_ter_done_button).performClick();
		assertEquals("You Must Fill All Fields", alertTitle());
		((EditText) checkOut.findViewById(R.id.editTextCheckOutName)).setText("Bob Ray");
		// An offset of 3 days puts the date in the future, which is refused even though both
		// fields are now filled.
		pickDate(checkOut.findViewById(R.id.editTextCheckOutDate), 3);
		checkOut.findViewById(R.id.check_out_ter_done_button).performClick();
		assertEquals("Future Date", alertTitle());
		// Neither refusal may write anything, so the territory is still stored as checked in.
		assertEquals("Checked In", stored("7").getStatus());

		// Row 1 is already checked out, so rowAction returns null, no screen starts, and a dialog
		// tagged "TAG" explains why instead.
		assertEquals(null, rowAction(activity, 1, R.id.MENU_CHECK_OUT_ID));
		Dialog refused = dialogFragment(activity, "TAG");
		assertEquals("Not Checked In", texts(refused.getWindow().getDecorView()).split("\n")[0]);
	}

	@Test
	public void checkInStoresTheDateAndTheStatus() {
		territory("8", "Cy Day", "Checked Out", "01/02/26", "02/02/26");
		MainNewActivity activity = startApp();
		CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class,
				rowAction(activity, 0, R.id.MENU_CHECK_IN_ID)).setup().get();
		// Only the date field exists on this screen; an offset of 0 stores today's date, which
		// matches monthsAgo(0).
		pickDate(checkIn.findViewById(R.id.editTextCheckInDate), 0);
		checkIn.findViewById(R.id.check_in_ter_done_button).performClick();
		assertTrue(checkIn.isFinishing());
		TerritoryItem in = stored("8");
		assertEquals("Checked In", in.getStatus());
		assertEquals(monthsAgo(0), in.get_last_checkin_date());
	}

	@Test
	public void checkInRefusesEmptyAndFutureDatesAndATerritoryAlreadyIn() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("8", "Cy Day", "Checked Out", "01/02/26", "02/02/26");
		MainNewActivity activity = startApp();
		// Row 1 is territory 8, the one that is checked out. Row 0 is used below to show the
		// refusal.
		CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class,
				rowAction(activity, 1, R.id.MENU_CHECK_IN_ID)).setup().get();
		checkIn.findViewById(R.id.check_in_ter_done_button).performClick();
		assertEquals("You Must Fill All Fields", alertTitle());
		// An offset of 2 days is enough for the future-date refusal, and stored status must stay
		// "Checked Out".
		pickDate(checkIn.findViewById(R.id.editTextCheckInDate), 2);
		checkIn.findViewById(R.id.check_in_ter_done_button).performClick();
		assertEquals("Future Date", alertTitle());
		assertEquals("Checked Out", stored("8").getStatus());

		assertEquals(null, rowAction(activity, 0, R.id.MENU_CHECK_IN_ID));
		Dialog refused = dialogFragment(activity, "TAG");
		assertEquals("Not Checked Out", texts(refused.getWindow().getDecorView()).split("\n")[0]);
	}

	@Test
	public void editSavesTheHolderAndDatesAndKeepsTheFlags() {
		TerritoryItem item = territory("7", "Ann Lee", "Checked Out", monthsAgo(6), monthsAgo(5));
		item.setConvenCampDone("YES");
		item.setWebCampDone("YES");
		item.setCampaignDone("YES");
		// The instance initializer runs open, update and close as the object is built, so the
		// three campaign flags reach storage before the app starts.
		new com.brilalio.territorymanagerfree.data.TerritoryDataSource(app) {
			{
				open();
				updateTerritory(item);
				close();
			}
		};
		MainNewActivity activity = startApp();
		// Overdue was never set here; startApp marks it "YES" on its own from the checkout date
		// monthsAgo(5) returned.
		assertEquals("YES", stored("7").getOverdue());
		rowAction(activity, 0, R.id.MENU_EDIT_ID);
		// The edit form opens as a dialog fragment, not a new activity, so no intent is involved.
		Dialog edit = dialogFragment(activity, "TAG");
		((EditText) edit.findViewById(R.id.edit_ter_checked_out_to)).setText("Bob Ray");
		// Only the holder is changed, and idle lets the save finish before the stored item is
		// read.
		edit.findViewById(R.id.edit_ter_done_button).performClick();
		idle();
		TerritoryItem saved = stored("7");
		assertEquals("Bob Ray", saved.getWhoHasIt());
		// The dates and all four flags must survive an edit that changes only the holder.
		assertEquals(monthsAgo(5), saved.getLast_checkout_date());
		assertEquals("YES", saved.getOverdue());
		assertEquals("YES", saved.getConvenCampDone());
		assertEquals("YES", saved.getWebCampDone());
		assertEquals("YES", saved.getCampaignDone());
	}

	@Test
	public void anItemRebuiltFromAParcelKeepsEveryField() {
		TerritoryItem item = territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		item.setConvenCampDone("YES");
		item.setWebCampDone("YES");
		item.setOverdue("YES");
		// Flags are set on the in-memory item only and go straight into a parcel, so the test
		// covers the parcel code and not storage.
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// The read position must go back to 0 after writing, or createFromParcel would start
		// reading past the written data.
		parcel.setDataPosition(0);
		TerritoryItem copy = TerritoryItem.CREATOR.createFromParcel(parcel);
		assertEquals("YES", copy.getConvenCampDone());
		assertEquals("YES", copy.getWebCampDone());
		assertEquals("YES", copy.getOverdue());
		assertEquals("7", copy.getTerritoryNumber());
	}

	@Test
	public void deleteFromTheOverflowMenuRemovesTheRow() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("8", "Cy Day", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		// Delete acts at once with no confirmation step; the list drops to one row and only
		// territory 7 leaves storage.
		rowAction(activity, 0, R.id.MENU_DELETE);
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals(null, stored("7"));
		assertNotNull(stored("8"));
	}
}

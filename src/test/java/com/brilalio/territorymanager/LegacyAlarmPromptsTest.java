/*
 * Exercises the older list activity, the weekly overdue alarm with its receiver, service and
 * notification, the donation purchase flow, and the launch-counted rate prompt. Tests seed
 * territories and preferences through base-class helpers. They restart MainNewActivity or
 * MainActivity through fresh controllers to move the launch counters forward or to schedule the
 * alarm. They read results from Robolectric shadows of the alarm and notification managers,
 * dialogs and toasts. eveningOfMeetingDay changes the JVM default time zone, and restoreZone sets
 * the saved zone back after each test. Billing binds are registered on the application shadow
 * before the donation screen starts, so it binds to the service the test chose, or to none.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.brilalio.territorymanagerfree.DonationPurchaseActivity;
import com.brilalio.territorymanagerfree.MainActivity;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.utils.AlarmReceiver;
import com.bridara.territorymanagerfree.utils.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 23-26: the legacy list screen, the weekly overdue alarm, the donation and rate prompts. */
public class LegacyAlarmPromptsTest extends AppTestBase {

	/**
	 * Action the donation screen binds with; billingServiceIs maps it, limited to the store
	 * package, to a component and a service.
	 */
	private static final String BIND_BILLING = "com.android.vending.billing.InAppBillingService.BIND";

	/** MainActivity as the notification opens it, its first-run meeting day answered. */
	private MainActivity openMainActivity() {
		// Building MainActivity shows a first-run meeting-day list; picking item 2 answers it, and
		// the first test checks that the stored day is Wednesday.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		shadowOf(latestAlert()).clickOnItem(2);
		idle();
		return main;
	}

	private static Button button(Dialog dialog, String text) {
		return (Button) find(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text matches exactly; it
	 * returns null when none matches, which lets dialogWith skip dialogs without that button.
	 */
	private static View find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theLegacyListShowsSearchesAndChecksOutAndInByLongPress() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		territory("8", "Bob Ray", "Checked Out", "01/02/26", "02/02/26");
		MainActivity main = openMainActivity();
		assertEquals("Wednesday", prefs().getString("meetingDay", ""));
		ListView list = main.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is built fresh from the adapter; its text starts with the territory line, the
		// short status and the holder.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("Territory 7\nIn\nAnn Lee"));

		// Each long press opens a context menu whose items are picked by index; the row's state
		// decides whether the pick shows a refusal alert or starts the check-out screen.
		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(latestAlert()).clickOnItem(1);
		idle();
		assertEquals("Not Checked In", alertTitle());
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(latestAlert()).clickOnItem(0);
		idle();
		assertEquals("Not Checked Out", alertTitle());
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(latestAlert()).clickOnItem(1);
		idle();
		assertEquals("com.brilalio.territorymanagerfree.CheckOutActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.action_search);
		AlertDialog search = latestAlert();
		// Confirming the search with an empty field shows the fill-all-fields alert and does not
		// filter.
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("You Must Fill All Fields", alertTitle());
		shadowOf(main).clickMenuItem(R.id.action_search);
		search = latestAlert();
		((EditText) ((ViewGroup) search.findViewById(android.R.id.custom)).getChildAt(0)).setText("8");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, main.getListView().getAdapter().getCount());
		assertTrue(texts(main.getListView().getAdapter().getView(0, null, main.getListView())).startsWith("Territory 8"));
	}

	@Test
	public void theLegacyMenuDeletesAllAndAnEditFromARowShowsInItsList() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainActivity main = openMainActivity();
		person("Bob", "Ray");
		// A fresh RoboMenu filled by onCreateOptionsMenu shows that this menu has no settings or
		// help items.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(null, menu.findItem(R.id.action_settings));
		assertEquals(null, menu.findItem(R.id.action_help));

		ListView list = main.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_overflow_button).performClick();
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the edit item, as a tap on it would do.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.MENU_EDIT_ID));
		idle();
		// The edit dialog is the fragment tagged TAG; setting the checked-out-to field and
		// pressing done rewrites row 0.
		Dialog edit = dialogFragment(main, "TAG");
		((EditText) edit.findViewById(R.id.edit_ter_checked_out_to)).setText("Cy Day");
		edit.findViewById(R.id.edit_ter_done_button).performClick();
		idle();
		assertTrue(texts(main.getListView().getAdapter().getView(0, null, main.getListView())).contains("Cy Day"));

		shadowOf(main).clickMenuItem(R.id.action_delete_all_publishers);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		com.brilalio.territorymanagerfree.data.PersonDataSource pds = new com.brilalio.territorymanagerfree.data.PersonDataSource(app);
		pds.open();
		assertEquals(1, pds.findAll().size());
		shadowOf(main).clickMenuItem(R.id.action_delete_all_territories);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting all territories empties both the store and the list adapter.
		assertEquals(0, storedTerritories().size());
		assertEquals(0, main.getListView().getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.action_copyright);
		assertEquals("com.brilalio.territorymanagerfree.Copyright",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Default zone captured when the test instance is made, before any test changes it;
	 * restoreZone puts it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Puts this machine in a zone where it is now 20:00 or so, whatever the time of the run, and
	 * makes today the meeting day, so this week's alarm time has passed.
	 */
	private String eveningOfMeetingDay() {
		// The offset moves the local hour to 20. For example, at UTC hour 10 the offset is 10,
		// giving GMT+10. At UTC hour 3 it is 17, which is over 14, so GMT-7 is used, where it is
		// 20:00 on the previous day. UTC hours 0 to 5 all take this wrap. Minutes are left as they
		// are.
		int offset = 20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
		// The day name is taken in the new default zone and in English, so it names the local day
		// in the form meetingDay holds.
		String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
		prefs().edit().putString("meetingDay", today).commit();
		return today;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The weekly alarm's day and time in this machine's zone; it is due within the coming week. */
	private String due() {
		// peekNextScheduledAlarm leaves the alarm in place for the later getNextScheduledAlarm,
		// which removes it. The alarm must be in the future and under seven days away; with this
		// week's time already past, it lands on the same weekday next week.
		long trigger = alarms().peekNextScheduledAlarm().getTriggerAtMs();
		assertTrue(trigger > System.currentTimeMillis() && trigger < System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7);
		return new SimpleDateFormat("EEEE HH:mm", Locale.US).format(new Date(trigger));
	}

	@Test
	public void aLaterStartSetsTheWeeklyAlarmWhoseNotificationCountsTheOverdue() {
		territory("7", "Ann Lee", "Checked Out", monthsAgo(6), monthsAgo(5));
		territory("8", "Bob Ray", "Checked Out", monthsAgo(5), monthsAgo(4));
		territory("9", "Cy Day", "Checked Out", monthsAgo(1), monthsAgo(1));
		startApp();
		assertEquals(null, alarms().getNextScheduledAlarm());
		// The first activity is destroyed before the zone changes, so the next build is a fresh
		// launch.
		controller.pause().stop().destroy();
		String today = eveningOfMeetingDay();
		Robolectric.buildActivity(MainNewActivity.class).setup();
		idle();
		// MainNewActivity schedules 17:30 on the meeting day; the legacy list test expects 17:33.
		assertEquals(today + " 17:30", due());
		ShadowAlarmManager.ScheduledAlarm weekly = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.getIntervalMs());
		// The alarm's saved intent targets AlarmReceiver; the test then fires the alarm by calling
		// onReceive itself.
		Intent fired = shadowOf(weekly.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

		new AlarmReceiver().onReceive(app, fired);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// The service the receiver started is created and given one start command, after which
		// notification 0 is read.
		Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		// The territories checked out five and four months back count as overdue; the one checked
		// out last month does not.
		assertEquals("There are 2 territories overdue.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aLaterStartOfTheLegacyListSetsTheWeeklyAlarmAndMarksTheOverdue() {
		territory("7", "Ann Lee", "Checked Out", monthsAgo(7), monthsAgo(6));
		territory("8", "Bob Ray", "Checked Out", monthsAgo(2), monthsAgo(1));
		territory("9", "Cy Day", "Checked In", monthsAgo(6), "N/A");
		openMainActivity();
		assertEquals(null, alarms().getNextScheduledAlarm());
		String today = eveningOfMeetingDay();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(today + " 17:33", due());
		// Overdue flags are written on start: YES for the territory checked out six months back,
		// and NO both for the one from last month and for the checked-in one, whatever its dates.
		assertEquals("YES NO NO", stored("7").getOverdue() + " " + stored("8").getOverdue() + " " + stored("9").getOverdue());
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms().getNextScheduledAlarm().getIntervalMs());
	}

	/** The Play Store's billing service on this device: the stand-in, or one a test supplies. */
	private void billingServiceIs(IInAppBillingService.Stub service) {
		// The intent is limited to the store package and mapped to a component and the given
		// binder, so the donation screen's bind gets this service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND_BILLING).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), service);
	}

	/** Launches until the donation prompt shows on the 51st, then asks to give one dollar. */
	private DonationPurchaseActivity donateOneDollar() {
		// With the counter at 49, the first start shows no prompt and the restart shows it, which
		// the comment above calls the 51st launch.
		app.getSharedPreferences("donator", 0).edit().putLong("launchcount", 49).commit();
		MainNewActivity activity = startApp();
		assertEquals(null, dialogWith("I'd Love To!"));
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		idle();
		Dialog prompt = dialogWith("I'd Love To!");
		assertNotNull(prompt);
		button(prompt, "I'd Love To!").performClick();
		// The options dialog is the latest one; its one-dollar button starts the purchase screen
		// with the action donateone.
		button(ShadowDialog.getLatestDialog(), "Donate US $1.00").performClick();
		Intent donate = shadowOf(activity).getNextStartedActivity();
		assertEquals("donateone", donate.getAction());
		DonationPurchaseActivity purchase = Robolectric.buildActivity(DonationPurchaseActivity.class, donate).setup().get();
		idle();
		return purchase;
	}

	@Test
	public void aDonationOnTheStandInStoreEndsUnpaid() {
		// With this service the purchase ends unpaid, so the screen finishes RESULT_CANCELED and a
		// toast gives the reason.
		billingServiceIs((IInAppBillingService.Stub) new UnpaidBillingService().onBind(null));
		DonationPurchaseActivity purchase = donateOneDollar();
		assertTrue(purchase.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		assertEquals("Donation not completed (1): No payment was made.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDonationIsPaidWhereTheStoreTakesThePayment() {
		final Intent payment = new Intent(app, MainNewActivity.class);
		billingServiceIs(new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// 0 is the billing API's OK response; the buy intent below gives the purchase
				// screen an activity to start for a result.
				return 0;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, payment, PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		DonationPurchaseActivity purchase = donateOneDollar();
		// The screen stays open while it waits for the store's result.
		assertFalse(purchase.isFinishing());
		// The reply carries response code 0 and the purchase data; after receiving it the screen
		// finishes with RESULT_OK.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"donate_half_dollar\",\"orderId\":\"1\"}");
		shadowOf(purchase).receiveResult(shadowOf(purchase).getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
		assertTrue(purchase.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
	}

	@Test
	public void withoutABillingServiceTheDonationSaysSo() {
		// No bind is registered for this test, so the screen finishes and toasts that purchases
		// are unavailable.
		DonationPurchaseActivity purchase = donateOneDollar();
		assertTrue(purchase.isFinishing());
		assertEquals("Sorry in app purchases are not availabe at this time", ShadowToast.getTextOfLatestToast());
	}

	/** The rate prompt, shown on the launch that reaches launchCount 50. */
	private Dialog ratePromptOnFiftiethLaunch() {
		// At 48 the first start brings the counter to 49 with no prompt, and the restart brings it
		// to 50 and shows the prompt.
		app.getSharedPreferences("apprater", 0).edit().putLong("launchCount", 48).commit();
		startApp();
		assertEquals(null, dialogWith("No Thanks"));
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainNewActivity.class).setup();
		idle();
		return dialogWith("No Thanks");
	}

	/**
	 * Scans every dialog shown so far and keeps the last one that is still showing and has the
	 * button; returns null when none does.
	 */
	private static Dialog dialogWith(String buttonText) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && button(dialog, buttonText) != null) {
				found = dialog;
			}
		}
		return found;
	}

	@Test
	public void theRatePromptShowsOnTheFiftiethLaunchAndOpensTheStore() {
		Dialog rate = ratePromptOnFiftiethLaunch();
		ViewGroup buttons = (ViewGroup) button(rate, "No Thanks").getParent();
		// The rate button is the second child of the row that holds No Thanks; it starts a market
		// view intent for this package and dismisses the prompt.
		buttons.getChildAt(1).performClick();
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));
		assertFalse(rate.isShowing());
	}

	@Test
	public void noThanksStopsTheRatePromptForGood() {
		button(ratePromptOnFiftiethLaunch(), "No Thanks").performClick();
		// The counter is set back to 49 so the next launch reaches 50 again; after No Thanks the
		// prompt still does not show.
		app.getSharedPreferences("apprater", 0).edit().putLong("launchCount", 49).commit();
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainNewActivity.class).setup();
		idle();
		assertEquals(null, dialogWith("No Thanks"));
	}
}

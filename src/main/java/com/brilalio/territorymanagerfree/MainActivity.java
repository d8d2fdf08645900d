/*
 * Shows the stored territories as a list and routes every change to them through other screens and
 * fragment callbacks. onCreate opens the territory and publisher data sources, binds the in-app
 * billing service and seeds a placeholder row in each empty table. On launches after the first, it
 * also marks overdue territories and schedules a weekly alarm on the saved meeting day.
 * territoriesList is the shared state: callers reload it from dataSource, then call
 * refreshDisplay, and list positions index into it. currentTerritoryId goes from the context menu
 * to its handler, and photoTerritory goes from onAttachPhoto to onActivityResult.
 */
package com.brilalio.territorymanagerfree;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.donater.Donator;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.rater.AppRater;
import com.bridara.territorymanagerfree.utils.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives FragmentListener callbacks for creations, edits, imports and photo requests, and
 * answers most of them by re-reading the affected table.
 */
public class MainActivity extends ListActivity implements FragmentListener
{

	/**
	 * Request codes tell onActivityResult which started screen is returning; only check-out,
	 * check-in, new-territory, import and the two photo codes have a branch there.
	 */
	private static final int NEW_TERRITORY_REQUEST = 1001;
	private static final int VIEW_TERRITORY_REQUEST = 1003;
	public static final String LOGTAG = "Territory";
	//checkout Request
	public static final String CHECKOUT = "Checked Out";
	private static final int CHECK_TERRITORY_OUT_REQUEST = 1006;
	//check in request
	public static final String CHECKIN = "Checked In";
	private static final int CHECK_TERRITORY_IN_REQUEST = 1007;
	public static final String YES = "YES";
	public static final String NO = "NO";
	/**
	 * Null until onServiceConnected runs and again after a disconnect; onDestroy unbinds only
	 * while it is non-null.
	 */
	IInAppBillingService mService;

	/**
	 * Both callbacks arrive on the main thread; asInterface wraps the raw binder in the billing
	 * interface.
	 */
	ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	/**
	 * Assigned in onCreate; every later lifecycle method and dialog reads it, so none may run
	 * before onCreate.
	 */
	SharedPreferences prefs = null;
	/**
	 * The list the adapter shows. After a search it holds only the matches, and row positions from
	 * clicks index into it.
	 */
	private List<TerritoryItem> territoriesList;
	private TerritoryDataSource dataSource;
	private PersonDataSource personDataSource;
	/**
	 * Set from the long-pressed row's adapter id in onCreateContextMenu and read as an index into
	 * territoriesList by onContextItemSelected.
	 */
	private int currentTerritoryId;
	private List<Person> people;
	/**
	 * Preference key holding a day name, written by chooseDayDialog and matched against seven day
	 * names in onCreate.
	 */
	public static final String MEETING_DAY = "meetingDay";
	/**
	 * Read with a default of true, so a missing key counts as the first run.
	 */
	public static final String FIRSTRUN = "firstrun";
	public static final String IMPORT_TERRITORIES_REQUEST = "ter import";
	public static final String IMPORT_PUBLISHERS_REQUEST = "pub import";
	public static final String EXPORT_TERRITORIES_REQUEST = "ter export";
	public static final String EXPORT_PUBLISHERS_REQUEST = "pub export";
	private static final int TERRITORIES_REQUEST_IMPORT = 1009;
	private static final int CHOOSE_PHOTO_REQUEST = 1010;
	/**
	 * The photo codes are accepted in onActivityResult only while photoTerritory is set.
	 */
	private static final int TAKE_PHOTO_REQUEST = 1011;
	// the territory whose row asked to attach a photo
	private TerritoryItem photoTerritory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Started before any other work, so the Crashlytics log and exception calls later in this
		// class run after it.
		Crashlytics.start(this);

		setContentView(R.layout.main_fragment);

		//we must instantiate our datasource so we can interact with the database to get our data for storage
		dataSource = new TerritoryDataSource(this);
		// Opened here and closed in onDestroy; every findAll, create, update and remove in this
		// class needs it open.
		dataSource.open();
		//also instantiate for our people
		personDataSource = new PersonDataSource(this);
		personDataSource.open();
		//instantiate for our shared prefs
		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);

		//bind the service
		bindService(new Intent(
				"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConn, Context.BIND_AUTO_CREATE
		);

		AppRater.AppLaunched(this);
		Donator.onAppLaunch(this);

		//register for context menus
		registerForContextMenu(getListView());

		//If it's not the first run, check for overdue territories and set the weekly alarm
		if (!prefs.getBoolean(FIRSTRUN, true))
		{
			//Calendar
			String storedDay = prefs.getString(MEETING_DAY, "");
			// The alarm fires at 17:33:00. If the stored day is empty or not one of the seven
			// names, the weekday stays today.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 17);
			cal.set(Calendar.MINUTE, 33);
			cal.set(Calendar.SECOND, 0);
			//Day
			if (storedDay.equals("Monday"))
			{
				// Setting DAY_OF_WEEK moves within the calendar's current week, so the result can
				// be earlier than now. For example, a stored "Monday" read later in the week lands
				// in the past, and the check below adds a week.
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			}
			else if (storedDay.equals("Tuesday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			}
			else if (storedDay.equals("Wednesday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			}
			else if (storedDay.equals("Thursday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			}
			else if (storedDay.equals("Friday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			}
			else if (storedDay.equals("Saturday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			}
			else if (storedDay.equals("Sunday"))
			{
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}


			// Overdue marks are written to the database before the list is read again at the end
			// of onCreate, so the displayed items carry them.
			territoriesList = dataSource.findAll();
			checkOverDue(territoriesList);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent mainIntent = new Intent(this, AlarmReceiver.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
			// launch, so setRepeating replaces the earlier alarm rather than adding a second one.
			PendingIntent pendIntent = PendingIntent.getBroadcast(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// A meeting day already past this week starts the alarm next week.
			if (cal.getTimeInMillis() < System.currentTimeMillis())
			{
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			}
			long start = cal.getTimeInMillis();
			// RTC_WAKEUP fires on wall-clock time even while the device sleeps; the interval is
			// seven days.
			am.setRepeating(AlarmManager.RTC_WAKEUP, start, AlarmManager.INTERVAL_DAY * 7, pendIntent);
			Crashlytics.log("Alarm set");
		}


		territoriesList = dataSource.findAll();
		people = personDataSource.findAll();
		// An empty table gets one placeholder territory; reading again picks up the id the
		// database assigned.
		if (territoriesList.size() == 0)
		{
			createData();
			this.territoriesList = dataSource.findAll();
		}
		// An empty table gets the placeholder publisher, whose first name contains "Select".
		if (people.size() == 0)
		{
			createPeopleData();
			this.people = personDataSource.findAll();
		}
		// A table holding only the placeholder counts as empty for the user; it is recognised by
		// "Select" in the first name.
		if (people.size() == 1 && (people.get(0).getFirstName().toString().contains("Select")))
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Publisher List Empty")
					.setMessage("Your publisher list is empty. If you would like to use this feature please select Add > Publisher to add new publishers.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
						}
					}).show();
		}
		TerritoryListAdapter adapter = new TerritoryListAdapter(this, territoriesList);
		setListAdapter(adapter);
	}

	/**
	 * Builds the placeholder territory with status "Nowhere"; create returns the stored item with
	 * its new id.
	 */
	private void createData()
	{
		TerritoryItem territory = new TerritoryItem();
		territory.setTerritoryNumber("N/A");
		territory.setWhoHasIt("John Doe");
		territory.set_last_checkin_date("1/1/2014");
		territory.setStatus("Nowhere");
		territory = dataSource.create(territory);
		Log.i(LOGTAG, "Territory Created with id " + territory.getId() + " and with date " + territory.get_last_checkin_date());

	}

	/**
	 * The same "Select" marker lets the delete-all-publishers loop skip this row, so the table
	 * keeps at least this entry.
	 */
	private void createPeopleData()
	{
		Person person = new Person();
		person.setFirstName("Select a");
		person.setLastName("Publisher");
		personDataSource.create(person);
	}

	/**
	 * Wraps the current territoriesList in a new adapter without reading territories again;
	 * callers that want database state call findAll first. Publishers are always read again.
	 */
	private void refreshDisplay()
	{
		final TerritoryListAdapter adapter = new TerritoryListAdapter(this, territoriesList);
		setListAdapter(adapter);
		people = personDataSource.findAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// help and settings belong to the drawer screens
		menu.removeItem(R.id.action_help);
		menu.removeItem(R.id.action_settings);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		getMenuInflater().inflate(R.menu.context_main, menu);
		// a long press checks out or in; the row's own menu does the rest
		menu.removeItem(R.id.MENU_DELETE);
		menu.removeItem(R.id.MENU_EDIT_ID);
		menu.removeItem(R.id.MENU_ATTACH_PHOTO);
		menu.removeItem(R.id.MENU_SHARE_TERRITORY);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Saved before super so that onContextItemSelected, which gets no position, knows which
		// row was pressed.
		currentTerritoryId = (int) info.id;
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection and logic for choosing an action
		switch (item.getItemId())
		{

		// Removes every publisher except the "Select" placeholder, after the user confirms.
		case R.id.action_delete_all_publishers:
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Delete Publishers")
					.setMessage("This will delete all publishers in the database, are you sure you wish to proceed?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
							//populate array
							people = personDataSource.findAll();
							// The removal loop runs synchronously on the UI thread while this
							// dialog is up.
							ProgressDialog pd = ProgressDialog.show(MainActivity.this, "Deleting...", "Please wait.");
							pd.setProgress(0);
							pd.setMax(100);
							for (int i = 0; i < people.size(); i++)
							{
								Person person = people.get(i);
								if (!person.getFirstName().contains("Select"))
								{
									personDataSource.remove(person);

								}
								pd.setProgress((i / people.size()) * 100);
							}
							pd.dismiss();
							new AlertDialog.Builder(MainActivity.this)
									.setTitle("Success")
									.setMessage("Publishers successfully deleted.")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface arg0, int arg1)
										{
										}
									}).show();
							// Re-reads publishers, so the in-memory list matches the pruned table.
							refreshDisplay();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
						}
					})
					.show();
			break;

		// Unlike publishers, every territory is removed, including the placeholder; createData
		// runs again only in a later onCreate.
		case R.id.action_delete_all_territories:
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Delete Territories")
					.setMessage("This will delete all territories in the database, are you sure you wish to proceed?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{

							ProgressDialog pd = ProgressDialog.show(MainActivity.this, "Deleting...", "Please wait.");
							pd.setProgress(0);
							pd.setMax(100);
							territoriesList = dataSource.findAll();
							for (int i = 0; i < territoriesList.size(); i++)
							{
								TerritoryItem territory = territoriesList.get(i);
								dataSource.remove(territory);
								pd.setProgress((i / territoriesList.size()) * 100);

							}
							pd.dismiss();
							Toast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG).show();
							new AlertDialog.Builder(MainActivity.this)
									.setTitle("Success")
									.setMessage("Territories successfully deleted.")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface arg0, int arg1)
										{
										}
									}).show();
							territoriesList = dataSource.findAll();
							refreshDisplay();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
						}
					})
					.show();
			break;

		case R.id.action_copyright:
			Intent intent = new Intent(this, Copyright.class);
			startActivity(intent);
			break;

		case R.id.action_search:
			// The full list is loaded first; a search with matches then replaces it with the
			// filtered result.
			territoriesList = dataSource.findAll();
			createPopUp();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void createPopUp()
	{
		final AlertDialog.Builder search = new AlertDialog.Builder(MainActivity.this);
		search.setTitle("Search");
		search.setMessage("Enter a territory number to search for.");
		// Set an EditText view to get user input
		final EditText input = new EditText(MainActivity.this);
		search.setView(input);
		search.setPositiveButton("Search", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String whatYoureSearchingFor = input.getText().toString();
				// Blank input shows a warning instead of running a query.
				if (!whatYoureSearchingFor.isEmpty() && !whatYoureSearchingFor.equals(null))
				{
					// escape quotes so the input stays inside the SQL string literal
					territoriesList = dataSource.findFiltered("territoryNumber = '" + whatYoureSearchingFor.replace("'", "''") + "'", null);
					if (territoriesList.size() == 0)
					{
						new AlertDialog.Builder(MainActivity.this)
								.setTitle("No Results")
								.setMessage("Please try your search again.")
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).show();
					}
					else
					{
						// The filtered list stays on screen through pause and resume, because
						// refreshDisplay does not reload territories; the full list returns when
						// findAll runs again.
						refreshDisplay();
					}
				}
				else
				{
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("You Must Fill All Fields")
							.setMessage("You must fill out the search bar before searching.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).show();
				}
			}
		});

		search.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				//canceled.
			}
		});

		search.show();
	}

	@SuppressLint("SimpleDateFormat")
	private void checkTurnedIn(List<TerritoryItem> territories)
	{
		// Uses the same three-month cut-off as checkOverDue, but only on rows whose status is
		// "Checked In".
		dataSource.open();
		for (int i = 0; i < territories.size(); i++)
		{
			if (territories.get(i).getStatus().equalsIgnoreCase("Checked In"))
			{
				Log.i(LOGTAG, "Iterating...");
				try
				{
					// Uses the same three-month midnight cut-off as checkOverDue, applied to the
					// last check-in date; a match sets needwork to YES.
					SimpleDateFormat df = storedDateFormat();
					Calendar calendarToday = Calendar.getInstance();
					calendarToday.add(Calendar.MONTH, -3);
					Date dateToday = calendarToday.getTime();
					Date dateLastCheckIn = df.parse(territories.get(i).get_last_checkin_date());
					String todaysDate = df.format(dateToday);
					dateToday = df.parse(todaysDate);
					if (dateLastCheckIn.before(dateToday))
					{
						ContentValues values = new ContentValues();
						values.put("needwork", "YES");
						String[] args = { territories.get(i).getTerritoryNumber() };
						// The where clause selects rows by territory number, and the item itself
						// is passed along to update.
						dataSource.update("territories", values, "territoryNumber=?", args, territories.get(i));
					}

				}
				catch (org.apache.http.ParseException e)
				{
					Crashlytics.logException(e);
				}
				catch (java.text.ParseException e)
				{
					// Thrown when the string cannot be parsed into a date
					Crashlytics.logException(e);
				}

			}
		}
	}

	/** The pattern of the "dateformat" setting, in which check-outs and check-ins store dates. */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat storedDateFormat()
	{
		// The value is matched ignoring case. An empty default or any value not listed gives
		// "MM/dd/yy", and each call builds a new formatter.
		String dateFormat = prefs.getString("dateformat", "");
		if (dateFormat.equalsIgnoreCase("amerFull"))
		{
			return new SimpleDateFormat("MMMM dd, yyyy");
		}
		else if (dateFormat.equalsIgnoreCase("european"))
		{
			return new SimpleDateFormat("dd/MM/yy");
		}
		else if (dateFormat.equalsIgnoreCase("euroFull"))
		{
			return new SimpleDateFormat("dd MMMM yyyy");
		}
		return new SimpleDateFormat("MM/dd/yy");
	}

	@SuppressLint("SimpleDateFormat")
	private void checkOverDue(List<TerritoryItem> territories)
	{
		// Runs once per launch from onCreate, after the first run, against the list just read from
		// dataSource.
		dataSource.open();
		Log.i(LOGTAG, "Entered CheckOverDue Method");
		for (int i = 0; i < territories.size(); i++)
		{
			// Only rows checked out, matched ignoring case, are tested. For example, a checkout
			// four months old falls before the cut-off and is marked, while one two months old is
			// not.
			if (territories.get(i).getStatus().equalsIgnoreCase("Checked Out"))
			{
				Log.i(LOGTAG, "Iterating...");
				try
				{
					SimpleDateFormat df = storedDateFormat();
					Log.i(LOGTAG, "SDF works");
					// Builds the cut-off as three months before now. Formatting and re-parsing
					// through the stored pattern drops the time of day, so the cut-off is midnight. For
					// example, 3 p.m. today becomes 00:00 on the same day three months back.
					Calendar calendarToday = Calendar.getInstance();
					calendarToday.add(Calendar.MONTH, -3);
					Date dateToday = calendarToday.getTime();
					// The stored checkout date is in the pattern of the "dateformat" setting. A
					// value that fails to parse is reported to Crashlytics, and the loop moves on
					// to the next territory. A match sets overdue to YES.
					Date dateLastCheckOut = df.parse(territories.get(i).getLast_checkout_date());
					String todaysDate = df.format(dateToday);
					dateToday = df.parse(todaysDate);
					Log.i(LOGTAG, "Todays date: " + dateToday.toString());
					Log.i(LOGTAG, "Todays date: " + dateToday.toString() + "The Last date: " + dateLastCheckOut.toString());
					if (dateLastCheckOut.before(dateToday))
					{
						ContentValues values = new ContentValues();
						values.put("overdue", "YES");
						String[] args = { territories.get(i).getTerritoryNumber() };
						// Only the overdue column is set; nothing here writes NO back.
						dataSource.update("territories", values, "territoryNumber=?", args, territories.get(i));
					}

				}
				catch (org.apache.http.ParseException e)
				{
					Crashlytics.logException(e);
					e.printStackTrace();
				}
				catch (java.text.ParseException e)
				{
					// Thrown when the string cannot be parsed into a date
					Crashlytics.logException(e);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The position is valid only while the adapter was built from this same list, which
		// refreshDisplay keeps true after each reload.
		TerritoryItem territory = territoriesList.get(position);
		Intent intent = new Intent(this, TerritoryViewActivity.class);
		intent.putExtra(".data.TerritoryItem", territory);
		//reset the row background to the light background color
		v.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		startActivityForResult(intent, VIEW_TERRITORY_REQUEST);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// A check-out is refused only when the status is already "Checked Out"; any other status,
		// including the placeholder's "Nowhere", opens the check-out screen.
		if (item.getItemId() == R.id.MENU_CHECK_OUT_ID)
		{
			TerritoryItem territory = this.territoriesList.get(currentTerritoryId);
			if (territory.getStatus().equalsIgnoreCase("Checked Out"))
			{
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Not Checked In")
						.setMessage("You cannot check this territory out as it is not checked in.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
			}
			else
			{
				Intent intent = new Intent(this, CheckOutActivity.class);
				intent.putExtra(".data.TerritoryItem", territory);
				startActivityForResult(intent, CHECK_TERRITORY_OUT_REQUEST);
			}

		}
		else if (item.getItemId() == R.id.MENU_CHECK_IN_ID)
		{
			TerritoryItem territory = this.territoriesList.get(currentTerritoryId);
			// The reverse guard refuses a check-in only for "Checked In", so any other status may
			// be checked in.
			if (territory.getStatus().equalsIgnoreCase("Checked In"))
			{
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Not Checked Out")
						.setMessage("You cannot check this territory in as it is not checked out.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
			}
			else
			{
				Intent intent = new Intent(this, CheckInActivity.class);
				intent.putExtra(".data.TerritoryItem", territory);
				startActivityForResult(intent, CHECK_TERRITORY_IN_REQUEST);
			}
		}

		// Returns true for every item, so the menu event is treated as handled here.
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every successful result reloads all territories, which also drops any search filter.
		// Cancelled results and other codes leave the list as it was.
		if (requestCode == CHECK_TERRITORY_OUT_REQUEST && resultCode == RESULT_OK)
		{
			territoriesList = dataSource.findAll();
			refreshDisplay();
		}
		else if (requestCode == NEW_TERRITORY_REQUEST && resultCode == RESULT_OK)
		{
			territoriesList = dataSource.findAll();
			refreshDisplay();
		}
		else if (requestCode == CHECK_TERRITORY_IN_REQUEST && resultCode == RESULT_OK)
		{
			territoriesList = dataSource.findAll();
			refreshDisplay();
		}
		else if (requestCode == TERRITORIES_REQUEST_IMPORT && resultCode == RESULT_OK)
		{
			Log.i("RETURN", "This is working");
			territoriesList = dataSource.findAll();
			refreshDisplay();
		}
		else if ((requestCode == TAKE_PHOTO_REQUEST || requestCode == CHOOSE_PHOTO_REQUEST) && resultCode == RESULT_OK
				&& photoTerritory != null)
		{
			// The photo result is saved for the territory recorded by onAttachPhoto. Clearing it
			// afterwards means a later photo result without a new request is ignored.
			MainNewActivity.saveMapImage(this, photoTerritory, requestCode, data);
			photoTerritory = null;
			// The argument is ignored; the call only reloads the list and redraws it.
			onTerritoryEdited(null);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Rebuilds the adapter from the in-memory list and re-reads publishers; the territory rows
		// are not reloaded.
		refreshDisplay();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is committed right after the dialog opens, before any choice. Cancelling it
		// leaves MEETING_DAY unset, so later launches schedule the alarm on the current weekday.
		if (prefs.getBoolean(FIRSTRUN, true))
		{
			chooseDayDialog();
			prefs.edit().putBoolean(FIRSTRUN, false).commit();
		}
		refreshDisplay();
	}

	private void chooseDayDialog()
	{
		//==dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Select One of Your Meeting Days");
		// These names match the strings onCreate compares the stored day against.
		final String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
		builder.setItems(days, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Toast.makeText(MainActivity.this, days[which] + " Selected", Toast.LENGTH_LONG).show();
				// commit writes synchronously, so the choice is on disk before the dialog closes.
				prefs.edit().putString(MEETING_DAY, days[which]).commit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		refreshDisplay();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes what onCreate opened; no data source call may run after this.
		dataSource.close();
		personDataSource.close();
		if (mService != null)
		{
			unbindService(mServiceConn);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		refreshDisplay();
	}

	@Override
	public void onAttachPhoto(TerritoryItem item)
	{
		// Only records the target; onActivityResult consumes it when a photo result arrives.
		photoTerritory = item;
	}

	@Override
	public void onPublisherCreated(Person person)
	{
		// Keeps the in-memory publishers current.
		people = personDataSource.findAll();
	}

	@Override
	public void onTerritoryCreated(TerritoryItem territory)
	{
		// A new territory is handled like an edit: the whole list is read again.
		onTerritoryEdited(territory);
	}

	/**
	 * A territory changed through a row's menu: the list is read again.
	 */
	@Override
	public void onTerritoryEdited(TerritoryItem territory)
	{
		territoriesList = dataSource.findAll();
		refreshDisplay();
	}

	@Override
	public void onTerritoriesImported()
	{
		// Importing reuses the edit path to reload every territory.
		onTerritoryEdited(null);
	}

	@Override
	public void onPublishersImported()
	{
		// Imported publishers only update the in-memory list; the territory display is untouched.
		people = personDataSource.findAll();
	}

	@Override
	public void onTerritorySelected(TerritoryItem selectedTerritory)
	{
		// Opens the same view as a list click, but with the item supplied by the caller rather
		// than taken by position; onActivityResult has no branch for this code.
		Intent intent = new Intent(this, TerritoryViewActivity.class);
		intent.putExtra(".data.TerritoryItem", selectedTerritory);
		startActivityForResult(intent, VIEW_TERRITORY_REQUEST);
	}

}

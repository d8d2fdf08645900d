/*
 * Shows the territory list and keeps its stored flags current: a background load reads every
 * territory, marks long-checked-out ones overdue and long-checked-in ones as needing work, then
 * rebuilds the adapter. The options menu opens search and sort dialogs, and each starts its own
 * task that replaces the shared territoriesList and installs a fresh adapter. Setup opens the
 * three data sources and reads preferences before any task is built, because the tasks, the swipe
 * callback and the menu handlers all use the dataSource field and prefs. On view creation it also
 * seeds a default campaign and a placeholder publisher when those tables are empty. It schedules a
 * weekly alarm for the stored meeting day, or asks for that day first.
 */
package com.bridara.territorymanagerfree.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.Campaign;
import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.dialogs.AddTerritoryDialog;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;
import com.bridara.territorymanagerfree.interfaces.TerritoryDeletedListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.AlarmReceiver;
import com.bridara.territorymanagerfree.utils.SwipeDismissListViewTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.ParseException;

public class MainListFragment extends BaseListFragment {


    private static final float DELTA = 50;

    private float historicX = Float.NaN, historicY = Float.NaN;


    private final String LOGTAG = "MainListFrag";

    public static final String RECIEVE_TERRITORY = "recieve territory";
    public static final String SHARE_TERRITORY = "share territory";
    /**
     * Request codes for launched activities; VIEW_TERRITORY_REQUEST tags the territory screen
     * opened from a row click.
     */
    public static final int NEW_TERRITORY_REQUEST = 1001;
    public static final int VIEW_TERRITORY_REQUEST = 1003;
    public static final int CHECK_TERRITORY_OUT_REQUEST = 1006;
    public static final int CHECK_TERRITORY_IN_REQUEST = 1007;
    public static final int ADD_NEW_PUBLISHER_REQUEST = 1008;
    public static final int TERRITORIES_REQUEST_IMPORT = 1009;
    public static final int CHOOSE_PHOTO_REQUEST = 1010;
    public static final int TAKE_PHOTO_REQUEST = 1011;


    /**
     * Set only when the isTablet argument is true, so it stays null on phones.
     */
    private FragmentListener listener;
    private TerritoryDeletedListener terDeleteListener;
    private SharedPreferences prefs;
    private boolean isTablet;

    /**
     * Each task is kept in a field so onPause can cancel it and refreshDisplay/onResume can check
     * its status; an AsyncTask runs only once, so a new instance is made for every run.
     */
    private LoadTerritoriesTask loadTersTask;
    private LoadSortSelectionTask loadSortTask;
    private LoadSearchResultsTask loadSearchTask;

    /**
     * The list now on screen; load, sort and search tasks replace it rather than change it, and
     * both menu actions reset it to every stored territory before opening their dialog.
     */
    private List<TerritoryItem> territoriesList;
    /**
     * Rebuilt around territoriesList each time a load, sort or search task finishes.
     */
    private ArrayAdapter<TerritoryItem> mAdapter;

    private ListView list;
    private TerritoryItem territory;
    private View currentView;
    private int currentTerritoryId;

    private List<Campaign> camps;
    private List<Person> people;
    /**
     * These three sources are opened in initialize and closed in onDestroy.
     */
    private PersonDataSource personDataSource;
    private CampaignDataSource cds;
    private TerritoryDataSource dataSource;

    /**
     * Built only when the swipe preference is on at view creation; otherwise it stays null.
     */
    private SwipeDismissListViewTouchListener touchListener;
    private Context mContext;

    /**
     * Reads the isTablet flag before super.onAttach, so the fragment must be created with
     * arguments holding that key. The activity must implement TerritoryDeletedListener in every
     * case, and FragmentListener as well on tablets, or the casts throw ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        // The parent activity must implement the FragmentListener interface
        isTablet = getArguments().getBoolean("isTablet");
        if (isTablet)
            listener = (FragmentListener) activity;
        terDeleteListener = (TerritoryDeletedListener) activity;
        mContext = activity;
        super.onAttach(activity);
    }

    /**
     * Drops the activity references so callbacks that run after detachment do not reach a stale
     * activity; tasks check getActivity() or the listener for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        terDeleteListener = null;
        mContext = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because the tasks built next take dataSource and the later steps read
        // prefs and personDataSource.
        initialize();
        // The load task makes its own TerritoryDataSource, while the search and sort tasks share
        // the fragment's dataSource.
        loadTersTask = new LoadTerritoriesTask(mContext);
        loadSearchTask = new LoadSearchResultsTask(dataSource);
        loadSortTask = new LoadSortSelectionTask(dataSource);
        setNewButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddTerritoryDialog atd = AddTerritoryDialog.newInstance();
                atd.show(getFragmentManager(), "TAG");
            }
        });


        // The adapter starts on an empty list, and the load task swaps in a new adapter when it
        // finishes.
        territoriesList = new ArrayList<>();
        mAdapter = new TerritoryListAdapter(getActivity(), territoriesList);
        setListAdapter(mAdapter);
        list = this.getListView();
        // Called with no arguments, which makes doInBackground read all territories from the
        // database.
        loadTersTask.execute();

        people = personDataSource.findAll();

        camps = new ArrayList<>();

        if (cds == null) {
            cds = new CampaignDataSource(getActivity());
            cds.open();
        }
        // Seeds a default campaign in the background when none exist; its count of territories
        // left is read from territoriesList when the task runs.
        new CheckCampaignDatabaseTask().execute(cds);

        if (personDataSource == null) {
            personDataSource = new PersonDataSource(getActivity());
            personDataSource.open();
        }
        new CheckPublisherDatabaseTask().execute(personDataSource);

        setHasOptionsMenu(true);
        // Swipe-to-delete is opt-in: the key comes from a string resource and a missing value
        // counts as off.
        boolean useSwipe = prefs.getBoolean(getResources().getString(R.string.use_slide_to_delete_key), false);
        if (useSwipe) {
            touchListener =
                    new SwipeDismissListViewTouchListener(
                            list,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    // Every row may be swiped away.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Positions arrive highest first, so removing one row from the
                                    // adapter does not shift the positions still to be handled.
                                    for (int position : reverseSortedPositions) {
                                        TerritoryItem item = mAdapter.getItem(position);
                                        mAdapter.remove(item);
                                        // The source is reopened before each delete so the removal
                                        // works on an open database.
                                        dataSource.open();
                                        dataSource.remove(item);
                                        if (terDeleteListener != null)
                                            if (item != null) {
                                                terDeleteListener.onTerritoryDeleted(item);
                                            }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
            list.setOnTouchListener(touchListener);
            list.setOnScrollListener(touchListener.makeScrollListener());
            // Setting this scroll listener is required to ensure that during ListView scrolling,
            // we don't look for swipes.
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Turns swipe handling on or off by attaching or detaching the listener built in
     * onViewCreated, without rebuilding it.
     */
    public void updateListListener(boolean useSwipe) {
        if (useSwipe) {
            list.setOnTouchListener(touchListener);
        } else {
            list.setOnTouchListener(null);
        }
    }

    /**
     * Opens the campaign, territory and person sources, then either asks for a meeting day or
     * schedules the weekly alarm for the day already stored. Picking a day in the dialog only
     * stores it; the alarm is scheduled by this method on a later start.
     */
    private void initialize() {

        getActivity().setTitle("Territories");

        // Starts crash reporting before the database and preference work, so failures in that work
        // are reported.
        Crashlytics.start(getActivity());

        cds = new CampaignDataSource(getActivity());
        cds.open();
        dataSource = new TerritoryDataSource(getActivity());
        dataSource.open();
        personDataSource = new PersonDataSource(getActivity());
        personDataSource.open();

        // Every method here reads settings such as meetingDay and dateformat from this private
        // preferences file.
        prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
        String storedDay = prefs.getString("meetingDay", "");
        // A missing meetingDay reads as the empty default and leads to the day prompt.
        if (storedDay.equals(null) || storedDay.isEmpty() || storedDay.equalsIgnoreCase("")) {
            chooseDayDialog();

        } else {
            // on a later start the weekly overdue alarm is set for the meeting day
            initializeAlarm(storedDay);
        }

    }

    /**
     * Builds the first alarm time as 17:30:00 on the stored weekday, then repeats it weekly.
     * Calendar.set(DAY_OF_WEEK) moves within the current calendar week. For example, on a
     * Wednesday evening with "Monday" stored, the first result is this week's Monday at 17:30,
     * which is in the past, so a week is added and the alarm first fires next Monday. A name that
     * matches none of the seven days leaves today's date at 17:30.
     */
    private void initializeAlarm(String storedDay) {
        // Creating calendar for the weekly alarm time

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 17);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);

        if (storedDay.equals("Monday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        } else if (storedDay.equals("Tuesday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);

        } else if (storedDay.equals("Wednesday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

        } else if (storedDay.equals("Thursday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

        } else if (storedDay.equals("Friday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

        } else if (storedDay.equals("Saturday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        } else if (storedDay.equals("Sunday")) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        // Setting up pending intent to broadcast everytime the time is met
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent mainIntent = new Intent(getActivity(), AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // setRepeating replaces the earlier weekly alarm instead of adding a second one.
        PendingIntent pendIntent = PendingIntent.getBroadcast(getActivity(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A meeting day already past this week starts the alarm next week.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        long start = cal.getTimeInMillis();
        // 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, one week; this fits in an int before it widens
        // to long.
        long interval = 1000 * 60 * 60 * 24 * 7;

        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast to
        // AlarmReceiver.
        am.setRepeating(AlarmManager.RTC_WAKEUP, start, interval, pendIntent);

        Log.i("ALARM", "Alarm was set");
        // commit() writes the flag synchronously on this thread.
        prefs.edit().putBoolean("firstrun", false).commit();

    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // Reads from the adapter now shown, so after a sort or search the position maps to the
        // sorted or filtered item.
        TerritoryItem territory = mAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), TerritoryViewActivity.class);
        intent.putExtra(".data.TerritoryItem", territory);
        // Resets the row background when the row is clicked.
        v.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        startActivityForResult(intent, VIEW_TERRITORY_REQUEST);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_list_frag_menu, menu);
    }

    /**
     * Both actions reload territoriesList from the database before showing their dialog; the
     * search dialog later checks that list's size. Returning true marks any menu item as handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                territoriesList = dataSource.findAll();
                Dialog searchDialog = createPopUp();
                searchDialog.show();
                break;
            case R.id.action_sort_by:
                territoriesList = dataSource.findAll();
                Dialog sortByDialog = createSortDialog();
                sortByDialog.show();
                break;
        }
        return true;
    }

    /**
     * Starts a reload only when the previous load has finished; a load that is pending or running
     * is left to finish.
     */
    public void refreshDisplay() {
        if (loadTersTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTersTask = new LoadTerritoriesTask(mContext);
            loadTersTask.execute();
        }
    }

    /**
     * Replaces the field only; the adapter keeps showing its old list until a task rebuilds it.
     */
    public void resetList() {
        territoriesList = dataSource.findAll();
    }


    /**
     * The index of the tapped choice goes straight to LoadSortSelectionTask, whose switch cases
     * 0–5 follow the order of sortChoices.
     */
    private Dialog createSortDialog() {
        AlertDialog.Builder sortBuilder = new AlertDialog.Builder(getActivity());
        sortBuilder.setTitle("Sort By");
        // Changing this order changes which query or sort each choice runs.
        final String[] sortChoices = {"Territory", "Who Has It", "Checked In", "Checked Out",
                "Need Work", "Overdue"};
        sortBuilder.setItems(sortChoices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kept in the field, so onPause can cancel it.
                loadSortTask = new LoadSortSelectionTask(dataSource);
                loadSortTask.execute(which);
                dialog.dismiss();
            }

        });

        sortBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog alert = sortBuilder.create();
        return alert;
    }

    /**
     * Builds the search prompt. Empty text shakes the input field. Any other text starts a search,
     * but only if territoriesList is not empty; the menu handler refilled that list just before.
     */
    private Dialog createPopUp() {

        View layout = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_layout, null);


        AlertDialog.Builder search = new AlertDialog.Builder(getActivity());
        search.setView(layout);
        search.setTitle("Search");
        search.setMessage("Enter a territory number to search for.");
        // Back presses and outside taps do not close it; only the two buttons do.
        search.setCancelable(false);


        final EditText input = (EditText) layout.findViewById(R.id.search_edit_text);

        search.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String whatYoureSearchingFor = input.getText().toString();
                if (!whatYoureSearchingFor.isEmpty() && !whatYoureSearchingFor.equals(null) ) {
                    if (!whatYoureSearchingFor.isEmpty() && !whatYoureSearchingFor.equals(null) && territoriesList.size() != 0) {

                        // A fresh task per search, because each AsyncTask instance can run only
                        // once.
                        loadSearchTask = new LoadSearchResultsTask(dataSource);
                        loadSearchTask.execute(whatYoureSearchingFor);

                    }
                } else {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    input.startAnimation(shake);
                }

            }
        });


        // The listener does nothing, but an AlertDialog button still closes the dialog when
        // pressed.
        search.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int whichButton) {

            }
        });


        return search.create();
    }

    /**
     * Marks a "Checked Out" territory overdue when its last checkout date is before a cutoff of
     * now minus three months. The dates are parsed with the pattern picked by the dateformat
     * preference. For example, if this runs on the 20th of a month, a checkout on the 19th of the
     * month three months earlier is overdue, and one on the 20th is not. It only ever writes YES;
     * nothing in this method clears the flag. Runs on the load or sort task's worker thread.
     */
    @SuppressLint("SimpleDateFormat")
    private void checkOverDue(List<TerritoryItem> territories) {
        try {
            dataSource.open();
        } catch (NullPointerException npe) {
            Log.d(LOGTAG, npe.getMessage());
            return;
        }
        Log.i(LOGTAG, "Entered CheckOverDue Method");

        for (int i = 0; i < territories.size(); i++) {
            if (territories.get(i).getStatus().equalsIgnoreCase("Checked Out")) {
                try {
                    // The preference values "amerFull", "european" and "euroFull" choose a
                    // pattern; an empty or unknown value falls back to MM/dd/yy.
                    String dateFormat = prefs.getString("dateformat", "");
                    SimpleDateFormat df;
                    if (dateFormat.equalsIgnoreCase("amerFull")) {
                        df = new SimpleDateFormat("MMMM dd, yyyy");
                    } else if (dateFormat.equalsIgnoreCase("european")) {
                        df = new SimpleDateFormat("dd/MM/yy");
                    } else if (dateFormat.equalsIgnoreCase("euroFull")) {
                        df = new SimpleDateFormat("dd MMMM yyyy");
                    } else {
                        df = new SimpleDateFormat("MM/dd/yy");
                    }

                    Calendar calendarToday = Calendar.getInstance();
                    calendarToday.add(Calendar.MONTH, -3);
                    Date dateToday = calendarToday.getTime();
                    // A stored date that does not match the current pattern throws
                    // java.text.ParseException; it is caught below, sent to Crashlytics, and that
                    // territory is skipped.
                    Date dateLastCheckOut = df.parse(territories.get(i).getLast_checkout_date());
                    String todaysDate = df.format(dateToday);
                    // Formatting and then parsing with a pattern that has no time fields sets the
                    // cutoff to midnight on its day, so only the date is compared.
                    dateToday = df.parse(todaysDate);

                    if (dateLastCheckOut.before(dateToday)) {
                        ContentValues values = new ContentValues();
                        values.put("overdue", "YES");
                        String[] args = {territories.get(i).getTerritoryNumber()};
                        // The update matches rows by territoryNumber, so every row with this
                        // number gets the flag.
                        dataSource.update("territories", values, "territoryNumber=?", args, territories.get(i));
                    }
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Asks for one meeting day in a dialog that cannot be cancelled. It stores the English day
     * name, which is the form initializeAlarm compares against.
     */
    private void chooseDayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select One of Your Meeting Days");
        final String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        builder.setItems(days, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                prefs.edit().putString("meetingDay", days[which]).commit();
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Same three-month rule as checkOverDue, applied to "Checked In" territories and their last
     * check-in date; a date before the cutoff sets needwork to YES. Unlike checkOverDue, it goes
     * on to the loop even if opening the source throws.
     */
    @SuppressLint("SimpleDateFormat")
    private void checkTurnedIn(List<TerritoryItem> territories) {
        try {
            dataSource.open();
        } catch (NullPointerException npe) {
            Log.d(LOGTAG, npe.getMessage());
        }

        for (int i = 0; i < territories.size(); i++) {
            if (territories.get(i).getStatus().equalsIgnoreCase("Checked In")) {
                try {
                    // getActivity() returns null once the fragment is detached during a background
                    // run; the NullPointerException that follows is caught below and a toast is
                    // attempted.
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
                    String dateFormat = prefs.getString("dateformat", "");
                    SimpleDateFormat df;
                    if (dateFormat.equalsIgnoreCase("amerFull")) {
                        df = new SimpleDateFormat("MMMM dd, yyyy");
                    } else if (dateFormat.equalsIgnoreCase("european")) {
                        df = new SimpleDateFormat("dd/MM/yy");
                    } else if (dateFormat.equalsIgnoreCase("euroFull")) {
                        df = new SimpleDateFormat("dd MMMM yyyy");
                    } else {
                        df = new SimpleDateFormat("MM/dd/yy");
                    }

                    Calendar calendarToday = Calendar.getInstance(Locale.getDefault());
                    calendarToday.add(Calendar.MONTH, -3);
                    Date dateToday = calendarToday.getTime();
                    Date dateLastCheckIn = df.parse(territories.get(i).get_last_checkin_date());
                    String todaysDate = df.format(dateToday);
                    dateToday = df.parse(todaysDate);

                    if (dateLastCheckIn.before(dateToday)) {
                        Log.i("DATECHECK", "This this is true");

                        ContentValues values = new ContentValues();
                        values.put("needwork", "YES");
                        String[] args = {territories.get(i).getTerritoryNumber()};
                        dataSource.update("territories", values, "territoryNumber=?", args, territories.get(i));
                    }
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                } catch (java.text.ParseException e) {
                    Crashlytics.logException(e);
                } catch (NullPointerException npe) {
                    Crashlytics.logException(npe);
                    // This runs on the load task's worker thread, so the toast is shown on the UI thread.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Couldn't Check Territory Dates", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Rewrites each stored check-in and check-out date from the pattern in olddateformat to the
     * pattern in dateformat, and only when both preferences are non-empty. For example, with
     * "european" as the old value and an empty-default-free "amerFull"-less new value of the
     * MM/dd/yy kind, "05/04/23" parses as 5 April and is stored back as "04/05/23". Each date is
     * written with its own update.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshList() {
        dataSource.open();
        territoriesList = dataSource.findAll();
        SharedPreferences thisPrefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
        String oldDateFormat = thisPrefs.getString("olddateformat", "");
        String newDateFormat = thisPrefs.getString("dateformat", "");
        Log.i("DF", oldDateFormat);

        if (!oldDateFormat.equals(null) && !oldDateFormat.isEmpty() && !oldDateFormat.equalsIgnoreCase("")) {
            Log.i("OLDDATE", "Updating");
            SimpleDateFormat sdf;
            if (oldDateFormat.equalsIgnoreCase("amerFull")) {
                sdf = new SimpleDateFormat("MMMM dd, yyyy");
            } else if (oldDateFormat.equalsIgnoreCase("european")) {
                sdf = new SimpleDateFormat("dd/MM/yy");
            } else if (oldDateFormat.equalsIgnoreCase("euroFull")) {
                sdf = new SimpleDateFormat("dd MMMM yyyy");
            } else {
                sdf = new SimpleDateFormat("MM/dd/yy");
            }

            if (!newDateFormat.equals(null) && !newDateFormat.isEmpty() && !newDateFormat.equalsIgnoreCase("")) {
                Log.i("NEWDATE", "Updating");
                SimpleDateFormat newSdf;
                if (newDateFormat.equalsIgnoreCase("amerFull")) {
                    newSdf = new SimpleDateFormat("MMMM dd, yyyy");
                } else if (newDateFormat.equalsIgnoreCase("european")) {
                    newSdf = new SimpleDateFormat("dd/MM/yy");
                } else if (newDateFormat.equalsIgnoreCase("euroFull")) {
                    newSdf = new SimpleDateFormat("dd MMMM yyyy");
                } else {
                    newSdf = new SimpleDateFormat("MM/dd/yy");
                }


                for (int i = 0; i < territoriesList.size(); i++) {
                    TerritoryItem curTer = territoriesList.get(i);
                    String outDate = curTer.getLast_checkout_date();
                    String inDate = curTer.get_last_checkin_date();
                    // Blank dates and the "N/A" placeholder are left as they are.
                    if (!inDate.isEmpty() && !inDate.equals(null) && !inDate.equalsIgnoreCase("") && !inDate.equalsIgnoreCase("N/A")) {
                        try {

                            Date oldDate = sdf.parse(inDate);
                            // The Calendar round trip keeps the parsed instant unchanged; only the
                            // output pattern differs.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(oldDate);

                            ContentValues values = new ContentValues();
                            values.put("lastCheckInDate", newSdf.format(cal.getTime()));
                            String[] args = {curTer.getTerritoryNumber()};
                            dataSource.update("territories", values, "territoryNumber=?", args, curTer);
                            Log.i("CHECK IN", "Updated: " + newSdf.format(cal.getTime()));
                        } catch (java.text.ParseException px) {
                            Crashlytics.logException(px);
                            Log.i("ERRORIN", px.getMessage());
                        }
                    }
                    if (!outDate.isEmpty() && !outDate.equals(null) && !outDate.equalsIgnoreCase("") && !outDate.equalsIgnoreCase("N/A")) {
                        try {
                            Date oldDate = sdf.parse(outDate);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(oldDate);

                            ContentValues values = new ContentValues();
                            values.put("lastCheckOutDate", newSdf.format(cal.getTime()));
                            String[] args = {curTer.getTerritoryNumber()};
                            dataSource.update("territories", values, "territoryNumber=?", args, curTer);
                            Log.i("CHECK OUT", "Updated: " + newSdf.format(cal.getTime()));
                        } catch (java.text.ParseException px) {
                            Crashlytics.logException(px);
                            Log.i("ERROROUT", px.getMessage());
                        }
                    }
                }

            }
        }
    }

    /**
     * Cancels only tasks in the RUNNING state, and cancel(true) interrupts their worker thread. A
     * cancelled task skips onPostExecute, so its result never replaces the list.
     */
    @Override
    public void onPause() {
        if (loadTersTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTersTask.cancel(true);
        }
        if (loadSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadSearchTask.cancel(true);
        }
        if (loadSortTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadSortTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restores the context that onDetach cleared when the fragment is attached again.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Reloads on each resume once the previous load has finished or was cancelled in onPause,
        // so data changed while the fragment was paused is shown.
        if (loadTersTask.getStatus() == AsyncTask.Status.FINISHED || loadTersTask.isCancelled()){
            loadTersTask = new LoadTerritoriesTask(mContext);
            loadTersTask.execute();
        }
        super.onResume();
    }

    /**
     * Closes the sources opened in initialize; each load task closes its own source inside
     * doInBackground.
     */
    @Override
    public void onDestroy() {
        dataSource.close();
        personDataSource.close();
        cds.close();
        super.onDestroy();
    }

    /**
     * On a worker thread, reads all campaigns into camps. When there are none, creates a "Memorial
     * Campaign" with no progress, empty done/not-done sets and tersLeft equal to the current size
     * of territoriesList. It reads through the passed source and creates through the cds field,
     * which onViewCreated passes in as that same object.
     */
    private class CheckCampaignDatabaseTask extends AsyncTask<CampaignDataSource, Void, Void> {
        @Override
        protected Void doInBackground(CampaignDataSource... params) {
            params[0].open();
            camps = params[0].findAll();

            if (camps.size() == 0) {
                Set<String> notDoneTers = new HashSet<>();
                Set<String> doneTers = new HashSet<>();

                Campaign camp = new Campaign();
                camp.setName("Memorial Campaign");
                camp.setPercentDone(0);
                camp.setTersDone(0);
                camp.setTersLeft(territoriesList.size());
                camp.setNotDoneTers(notDoneTers);
                camp.setDoneTers(doneTers);
                cds.create(camp);
            }

            return null;
        }
    }

    /**
     * Loads territories with its own TerritoryDataSource and shows a progress dialog that cannot
     * be cancelled. It runs the overdue and needs-work checks on the loaded items before handing
     * them to the UI thread.
     */
    private class LoadTerritoriesTask extends AsyncTask<List<TerritoryItem>, Void, List<TerritoryItem>> {

        private Context mContext;
        private TerritoryDataSource tds;
        private ProgressDialog dialog;

        private LoadTerritoriesTask(Context context) {
            mContext = context;
            tds = new TerritoryDataSource(mContext);
        }

        @Override
        protected void onPreExecute() {
            try {
                // If showing the dialog throws, the error is printed and the load still runs.
                dialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected List<TerritoryItem> doInBackground(List<TerritoryItem>... params) {

            List<TerritoryItem> list;
            // Every execute() call in this fragment passes no list, so the database branch is the
            // one used; the else branch only flags and returns a list passed in.
            if (params.length == 0 && !isCancelled()) {
                tds.open();
                list = tds.findAll();
                checkOverDue(list);
                checkTurnedIn(list);
                tds.close();
            } else {
                checkOverDue(params[0]);
                checkTurnedIn(params[0]);
                list = params[0];
            }

            return list;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<TerritoryItem> territoryItems) {
            // Closes the progress dialog before the new adapter goes in.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The shared list always takes the result, but the adapter is rebuilt only while an
            // activity is still attached.
            territoriesList = territoryItems;
            if (getActivity() != null) {
                mAdapter = new TerritoryListAdapter(getActivity(), territoriesList);
                list.setAdapter(mAdapter);
                notifyContentSet();
            }
        }
    }

    /**
     * On a worker thread, adds a placeholder person named "Select a" "Publisher" when the person
     * table is empty. It then reads again so that people includes the new row. The create call
     * uses the personDataSource field, which onViewCreated passes in as params[0].
     */
    private class CheckPublisherDatabaseTask extends AsyncTask<PersonDataSource, Void, Void> {
        @Override
        protected Void doInBackground(PersonDataSource... params) {
            PersonDataSource pds = params[0];
            pds.open();
            people = pds.findAll();

            if (people.size() == 0) {
                Person person = new Person();
                person.setFirstName("Select a");
                person.setLastName("Publisher");
                personDataSource.create(person);
            }

            people = pds.findAll();
            return null;
        }
    }

    /**
     * Runs the sort or filter chosen in createSortDialog. It queries through the fragment's
     * dataSource field, which is also the source passed to the constructor, and every case
     * replaces territoriesList.
     */
    private class LoadSortSelectionTask extends AsyncTask<Integer, Void, Void> {

        private TerritoryDataSource tds;
        private ProgressDialog dialog;

        private LoadSortSelectionTask(TerritoryDataSource territoryDataSource) {
            tds = territoryDataSource;
        }

        @Override
        protected void onPreExecute() {
            try {
                // ProgressDialog.show needs an attached activity; if it throws, the error is
                // printed and the task goes on.
                dialog = ProgressDialog.show(getActivity(), "", "Loading...");
                dialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            switch (params[0]) {
                case 0:
                    territoriesList = dataSource.findAll();
                    // Territory numbers made only of digits compare as integers and sort before
                    // any other numbers; the others compare as plain strings. For example, "10",
                    // "2", "B", "A" become "2", "10", "A", "B", where a plain string compare would
                    // put "10" before "2".
                    Collections.sort(territoriesList, new Comparator<TerritoryItem>() {
                        @Override
                        public int compare(TerritoryItem lhs, TerritoryItem rhs) {

                            if (TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && TextUtils.isDigitsOnly(rhs.getTerritoryNumber())) {

                                int leftNumber = Integer.parseInt(lhs.getTerritoryNumber());
                                int rightNumber = Integer.parseInt(rhs.getTerritoryNumber());
                                if (leftNumber < rightNumber) {
                                    return -1;
                                } else if (leftNumber == rightNumber) {
                                    return 0;
                                } else if (leftNumber > rightNumber) {
                                    return 1;
                                }

                            } else if (!TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && TextUtils.isDigitsOnly(rhs.getTerritoryNumber())) { // ie lhs == TESTING and rhs == 1
                                return 1;
                            } else if (TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && !TextUtils.isDigitsOnly(rhs.getTerritoryNumber())) { // ie lhs == 1 and rhs == TESTING

                                return -1;
                            } else if (!TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && !TextUtils.isDigitsOnly(rhs.getTerritoryNumber())) {
                                return lhs.getTerritoryNumber().compareTo(rhs.getTerritoryNumber());
                            }

                            return lhs.getTerritoryNumber().compareTo(rhs.getTerritoryNumber());
                        }
                    });
                    break;
                case 1:
                    territoriesList = dataSource.findAll();
                    Collections.sort(territoriesList, new Comparator<TerritoryItem>() {
                        @Override
                        public int compare(TerritoryItem ter1, TerritoryItem ter2) {
                            String who1 = ter1.getWhoHasIt();
                            String who2 = ter2.getWhoHasIt();
                            return who1.compareToIgnoreCase(who2);
                        }
                    });
                    break;
                case 2:
                    // Cases 2 and 3 filter by status in the query and keep the database order.
                    territoriesList = dataSource.findFiltered("status = 'Checked In'", null);
                    break;
                case 3:
                    territoriesList = dataSource.findFiltered("status = 'Checked Out'", null);
                    break;
                case 4:
                    territoriesList = dataSource.findAll();
                    // The flags are refreshed on all territories first, so the query that follows
                    // includes territories newly marked as needing work.
                    checkTurnedIn(territoriesList);
                    territoriesList = dataSource.findFiltered("needwork = 'YES'", null);
                    break;
                case 5:
                    territoriesList = dataSource.findAll();
                    // Overdue flags are refreshed first, then only rows flagged YES are kept.
                    checkOverDue(territoriesList);
                    territoriesList = dataSource.findFiltered("overdue = 'YES'", null);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The adapter is rebuilt from the sorted or filtered territoriesList; row clicks read
            // their territory from it.
            mAdapter = new TerritoryListAdapter(getActivity(), territoriesList);
            getListView().setAdapter(mAdapter);
        }
    }

    /**
     * Looks up territories whose number exactly equals the search text, and shows no progress
     * dialog. For example, the input 12 becomes the selection territoryNumber = '12', and O'Neil
     * becomes territoryNumber = 'O''Neil'. No match gives an empty list on screen.
     */
    private class LoadSearchResultsTask extends AsyncTask<String, Void, List<TerritoryItem>> {

        private TerritoryDataSource tds;
        private List<TerritoryItem> items;

        private LoadSearchResultsTask(TerritoryDataSource territoryDataSource) {
            tds = territoryDataSource;
        }

        @Override
        protected List<TerritoryItem> doInBackground(String... params) {

            // The search text is quoted and escaped before it goes into the selection
            items = dataSource.findFiltered("territoryNumber = " + DatabaseUtils.sqlEscapeString(params[0]), null);

            return items;
        }

        @Override
        protected void onPostExecute(List<TerritoryItem> territoryItems) {

            // The shown list becomes the search result; opening search or sort from the menu
            // afterwards reloads the full list.
            territoriesList = territoryItems;
            mAdapter = new TerritoryListAdapter(getActivity(), territoriesList);
            getListView().setAdapter(mAdapter);

        }
    }

}

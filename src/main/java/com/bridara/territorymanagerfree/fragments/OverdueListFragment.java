package com.bridara.territorymanagerfree.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.TerritoryDeletedListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.SwipeDismissListViewTouchListener;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists territories flagged overdue. Each load first flags checked-out territories whose last
 * checkout is more than three months old.
 */
public class OverdueListFragment extends ListFragment {

	private static final String LOGTAG = "OVERDUE";

	private TerritoryDeletedListener terDeleteListener;

	// List to hold Territory objects
	private List<TerritoryItem> territoriesList;
	// Database
	private TerritoryDataSource dataSource;
	// Adapter to be used in the listView
	private ArrayAdapter<TerritoryItem> adapter;
	// Pre-selected territory item for use in onItemSelect() in ListView
	private TerritoryItem territory;
	private ProgressDialog progress;

	// Currently selected Territory
	private int currentTerritoryId;

	Toaster toaster;
	private SwipeDismissListViewTouchListener touchListener;

	// An AsyncTask instance can run only once, so each view creation starts a new one here.
	AsyncTask<Void, Void, Void> loadTerritoriesTask;

	class LoadTerritoriesTask extends AsyncTask<Void, Void, Void> {
		// AsyncTask to load territories

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(getActivity(),
					ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Loading");
			progress.setCancelable(false);
			progress.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			dataSource = new TerritoryDataSource(getActivity());
			dataSource.open();
			territoriesList = dataSource.findAll();
			// The flags are written to the database before the overdue query, so newly overdue
			// rows appear in it.
			checkOverDue(territoriesList);

			return null;
		}

		protected void onPostExecute(Void arg) {
			if (progress.isShowing())
				progress.dismiss();
			// refreshDisplay repeats the check and the query on the UI thread, which replaces this
			// list at once.
			territoriesList = dataSource.findFiltered("overdue = 'YES'", null);

			refreshDisplay();

		}

	};

	public void updateListListener(boolean useTouchListener) {

		if (useTouchListener)
			getListView().setOnTouchListener(touchListener);
		else
			getListView().setOnTouchListener(null);
	}

	@Override
	public void onAttach(Activity activity) {
		terDeleteListener = (TerritoryDeletedListener) activity;
		super.onAttach(activity);

	}

	@Override
	// For the fragment detach
	public void onDetach() {
		terDeleteListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout
		View rootView = inflater.inflate(R.layout.main_fragment, container,
				false);

		getActivity().setTitle("Territories");

		// dataSource is assigned only in doInBackground, so refreshDisplay and the swipe callback
		// need this task to have run first.
		loadTerritoriesTask = new LoadTerritoriesTask();
		loadTerritoriesTask.execute();

		toaster = new Toaster(getActivity());

		territoriesList = new ArrayList<TerritoryItem>();

		// The adapter to be used in the ListView
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);

		// Set the listAdapter
		setListAdapter(adapter);
		// Find the ListView
		ListView list = (ListView) rootView.findViewById(android.R.id.list);

		setHasOptionsMenu(true);

		// Get the preference to determine if the user wants to use the swipe
		// to delete feature.
		boolean useTouchListener = getActivity()
				.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)
				.getBoolean(
						getResources().getString(
								R.string.use_slide_to_delete_key), false);
		// Swipes are enabled only when the preference is set. It defaults to false and is read
		// once per view creation.
		if (useTouchListener) {
			touchListener = new SwipeDismissListViewTouchListener(list,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						public boolean canDismiss(int position) {
							return true;
						}

						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							// Positions arrive highest first, so earlier removals never shift the
							// ones still to come.
							for (int position : reverseSortedPositions) {
								TerritoryItem item = adapter.getItem(position);

								adapter.remove(item);
								dataSource.open();
								dataSource.remove(item);

								if (terDeleteListener != null && item != null) {
									terDeleteListener.onTerritoryDeleted(item);
								}

							}
							adapter.notifyDataSetChanged();
						}
					});

			list.setOnTouchListener(touchListener);
			// Setting this scroll listener is required to ensure that during
			// ListView scrolling, we don't look for swipes.
			list.setOnScrollListener(touchListener.makeScrollListener());
		}

		return rootView;
	}

	@Override
	// When a list item is clicked in the ListView
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get the territory of the item
		TerritoryItem territory = territoriesList.get(position);
		// Intent to start the territoryView Activity
		Intent intent = new Intent(getActivity(), TerritoryViewActivity.class);
		// Put the selected territory inside the intent

		intent.putExtra(".data.TerritoryItem", territory);
		// .data.TerritoryItem is a key to pull out the information
		// inside the Parcelable TerritoryItem when starting the new intent
		// Set the background color of the now clicked item
		v.setBackgroundColor(getResources().getColor(
				android.R.color.background_light));

		// Start the activity for the result
		startActivityForResult(intent, MainListFragment.VIEW_TERRITORY_REQUEST);

	}

	public void refreshDisplay() {

		// Overdue flags are recomputed on every refresh. checkOverDue only ever writes 'YES', and
		// nothing here clears the flag.
		territoriesList = dataSource.findAll();
		checkOverDue(territoriesList);
		territoriesList = dataSource.findFiltered("overdue = 'YES'", null);
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	// Marks checked-out territories whose last checkout is older than three
	// months as overdue.
	@SuppressLint("SimpleDateFormat")
	private void checkOverDue(List<TerritoryItem> territories) {
		// The cutoff is now minus three months, taken at midnight. If this runs on the 20th at
		// 14:30, the cutoff is the 20th three months earlier at 00:00. A checkout on the 19th of
		// that month is overdue, and one on the 20th is not.
		dataSource.open();
		Log.i(LOGTAG, "Entered CheckOverDue Method");
		for (int i = 0; i < territories.size(); i++) {
			// Only items whose status equals "Checked Out", ignoring case, are checked.
			if (territories.get(i).getStatus()
					.equalsIgnoreCase("Checked Out")) {
				Log.i(LOGTAG, "Iterating...");
				try {
					// last_checkout_date is parsed with the pattern of the dateformat preference,
					// as MainListFragment does. SimpleDateFormat is lenient by default, so a month
					// of 13 rolls into the next year instead of failing.
					String dateFormat = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE).getString("dateformat", "");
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
					Log.i(LOGTAG, "SDF works");
					Date dateToday;
					Calendar calendarToday = Calendar.getInstance();
					// go back three months
					calendarToday.add(Calendar.MONTH, -3);

					dateToday = calendarToday.getTime();
					// An unparseable date throws java.text.ParseException. The exception is logged
					// and that territory is left unflagged.
					Date lastCheckDate = df.parse(territories.get(i)
							.getLast_checkout_date());

					// Drop the time of day from the cutoff date
					String todaysDateFormat = df.format(dateToday);
					dateToday = df.parse(todaysDateFormat);
					Log.i(LOGTAG, "Todays date: " + dateToday.toString());
					Log.i(LOGTAG,
							"Todays date: " + dateToday.toString()
									+ "The Last date: "
									+ lastCheckDate.toString());

					if (lastCheckDate.before(dateToday)) {
						ContentValues values = new ContentValues();
						values.put("overdue", "YES");
						// The update matches by territoryNumber, so every row with that number is
						// flagged.
						String where = "territoryNumber=?";
						String[] whereArgs = { territories.get(i)
								.getTerritoryNumber() };
						dataSource.update("territories",
								values, where, whereArgs, territories.get(i));
					}

				} catch (org.apache.http.ParseException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					Crashlytics.logException(e);
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		// A load still queued or running is dropped, so it never touches a closed screen.
		if (loadTerritoriesTask != null) {
			loadTerritoriesTask.cancel(true);
		}
		// dataSource is set only once the load has run.
		if (dataSource != null) {
			dataSource.close();
		}
		toaster.clearCroutons();
		super.onDestroy();
	}

}

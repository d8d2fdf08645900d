package com.bridara.territorymanagerfree.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.apache.http.ParseException;

/**
 * Lists the territories whose needwork column is 'YES'. Before listing, it flags checked-in
 * territories whose last check-in is more than three months old.
 */
public class UnderworkedListFragment extends ListFragment {
	private static final String LOGTAG = "OVERDUE";

	private ProgressDialog progress;
	private TerritoryDataSource dataSource;
	private List<TerritoryItem> territoriesList;
	private ArrayAdapter<TerritoryItem> adapter;
	private TerritoryItem territory;

	private TerritoryDeletedListener terDeleteListener;
	private SwipeDismissListViewTouchListener touchListener;

	private int currentTerritoryId;

	Toaster toaster;

	/**
	 * An AsyncTask instance can execute only once, so each view creation starts a new one here.
	 */
	AsyncTask<Void, Void, Void> loadTerritoriesTask;

	class LoadTerritoriesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(getActivity(),
					ProgressDialog.THEME_HOLO_DARK);
			progress.setMessage("Loading");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Created here on the worker thread. onPostExecute, refreshDisplay and swipe dismissal
			// use dataSource and rely on this having run; onDestroy closes it only if it has.
			dataSource = new TerritoryDataSource(getActivity());
			dataSource.open();
			territoriesList = dataSource.findAll();
			checkTurnedIn(territoriesList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progress.isShowing()) {
				progress.dismiss();
			}

			// Look at database directly instead of list
			dataSource.open();
			// Re-read from the database so that rows flagged by checkTurnedIn during this load
			// show up.
			territoriesList = dataSource.findFiltered("needwork = 'YES'", null);

			refreshDisplay();
		}

	};

	public void updateListListener(boolean use_slide_to_delete) {
		if (use_slide_to_delete) {
			getListView().setOnTouchListener(touchListener);
		} else {
			getListView().setOnTouchListener(null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// TerritoryDeletedListener.
		terDeleteListener = (TerritoryDeletedListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		terDeleteListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_fragment, container,
				false);

		getActivity().setTitle("Territories");

		loadTerritoriesTask = new LoadTerritoriesTask();
		loadTerritoriesTask.execute();

		toaster = new Toaster(getActivity());

		territoriesList = new ArrayList<TerritoryItem>();
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);
		setListAdapter(adapter);

		ListView list = (ListView) rootView.findViewById(android.R.id.list);

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.brilalio.territorymanager", Context.MODE_PRIVATE);
		boolean use_slide_to_delete = prefs.getBoolean(getResources()
				.getString(R.string.use_slide_to_delete_key), false);

		if (use_slide_to_delete) {
			touchListener = new SwipeDismissListViewTouchListener(list,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						@Override
						public boolean canDismiss(int position) {
							return true;
						}

						@Override
						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {

							// Positions arrive highest first, so removing one item never shifts
							// the positions still to be removed.
							for (int position : reverseSortedPositions) {
								TerritoryItem ti = (TerritoryItem) adapter
										.getItem(position);

								adapter.remove(ti);
								dataSource.open();
								dataSource.remove(ti);

								// The listener is null after onDetach.
								if (terDeleteListener != null && ti != null) {
									terDeleteListener.onTerritoryDeleted(ti);
								}
							}
							adapter.notifyDataSetChanged();
						}
					});

			list.setOnTouchListener(touchListener);
			list.setOnScrollListener(touchListener.makeScrollListener());
		}

		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes territoriesList. refreshDisplay replaces this list and the adapter
		// together, which keeps them in step.
		TerritoryItem territory = territoriesList.get(position);
		Intent intent = new Intent(getActivity(), TerritoryViewActivity.class);
		intent.putExtra(".data.TerritoryItem", territory);

		View aView = (View) v;
		aView.setBackgroundColor(getResources().getColor(
				android.R.color.background_light));

		startActivityForResult(intent, MainListFragment.VIEW_TERRITORY_REQUEST);

	}

	public void refreshDisplay() {
		territoriesList = dataSource.findAll();
		checkTurnedIn(territoriesList);
		
		territoriesList = dataSource.findFiltered("needwork = 'YES'", null);					
		
		// A new adapter is needed because territoriesList now refers to a different list than the
		// old adapter holds.
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);
		adapter.notifyDataSetChanged();
		setListAdapter(adapter);
	}

	@SuppressLint("SimpleDateFormat")
	private void checkTurnedIn(List<TerritoryItem> territoriesList2) {
		dataSource.open();
		for (int i = 0; i < territoriesList2.size(); i++) {
			if (territoriesList2.get(i).getStatus()
					.equalsIgnoreCase("Checked In")) {
				Log.i(LOGTAG, "Iterating...");
				try {
					// Parsed with the pattern of the dateformat preference, as MainListFragment does.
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
					Date dateLastCheckIn, dateToday;
					Calendar calendarToday = Calendar.getInstance();
					// Cutoff is today minus three months. If today is the 20th, a check-in on the
					// 19th of three months back qualifies and one on the 20th does not. Calendar
					// clamps the day to the month's length, so the 31st minus three months can
					// land on the 30th.
					calendarToday.add(Calendar.MONTH, -3);
					dateToday = calendarToday.getTime();
					dateLastCheckIn = df.parse(territoriesList2.get(i)
							.get_last_checkin_date());

					// Formatting and re-parsing drops the time of day, so the comparison is by
					// calendar date only.
					String todaysDate = df.format(dateToday);
					dateToday = df.parse(todaysDate);

					if (dateLastCheckIn.before(dateToday)) {
						ContentValues values = new ContentValues();

						values.put("needwork", "YES");

						String[] args = { territoriesList2.get(i)
								.getTerritoryNumber() };

						dataSource.update("territories", values,
								"territoryNumber=?", args,
								territoriesList2.get(i));

					}

				} catch (ParseException e) {
					Crashlytics.logException(e);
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

package com.bridara.territorymanagerfree.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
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

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.TerritoryViewActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.TerritoryDeletedListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.SwipeDismissListViewTouchListener;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists territories whose status is 'Checked In'. The rows load in the background, and
 * swipe-to-delete is on only when the saved preference is set.
 */
public class CheckedInListFragment extends ListFragment {

	private List<TerritoryItem> territoriesList;
	private TerritoryDataSource dataSource;
	// Adapter to be used in the listView
	private ArrayAdapter<TerritoryItem> adapter;
	// Pre-selected territory item for use in onItemSelect() in ListView
	private TerritoryItem territory;
	// Currently selected Territory
	private int currentTerritoryId;
	// The listener for deleted territories
	private TerritoryDeletedListener terDeleteListener;
	// Those annoying progress dialogs
	private ProgressDialog progress;

	Toaster toaster;

	private SwipeDismissListViewTouchListener touchListener;

	/**
	 * An AsyncTask instance can run only once, so each view creation starts a new one here.
	 */
	AsyncTask<Void, Void, Void> loadTerritoriesTask;

	class LoadTerritoriesTask extends AsyncTask<Void, Void, Void> {
		// AsyncTask to load territories

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			progress = new ProgressDialog(getActivity(),
					ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Loading");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the UI thread and assigns its own data source and list to the fields,
			// closing the one onCreateView opened.
			dataSource.close();
			dataSource = new TerritoryDataSource(getActivity());
			dataSource.open();
			territoriesList = dataSource.findFiltered(
					"status = 'Checked In'", null);

			return null;
		}

		protected void onPostExecute(Void arg) {
			if (progress.isShowing())
				progress.dismiss();
			// refreshDisplay reads the filtered list again and swaps in a fresh adapter, which
			// replaces the empty one shown since onCreateView.
			refreshDisplay();

		}
	};

	// For the onTouch listener
	public void updateListListener(boolean useTouchListener) {

		// Passing true while the preference was off gives a null touchListener, so the list ends
		// up with no touch listener, the same as passing false.
		if (useTouchListener) {
			getListView().setOnTouchListener(touchListener);

		} else {
			getListView().setOnTouchListener(null);

		}
	}

	@Override
	// Setup for the fragment attach
	public void onAttach(Activity activity) {
		Log.i("CHECKEDIN", "On attach");
		// The host activity must implement TerritoryDeletedListener, or attaching throws
		// ClassCastException.
		terDeleteListener = (TerritoryDeletedListener) activity;
		super.onAttach(activity);

	}

	@Override
	// For the fragment detach
	public void onDetach() {
		// Cleared so that deletions after detach are not reported. onDismiss checks for null.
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

		toaster = new Toaster(getActivity());

		dataSource = new TerritoryDataSource(getActivity());
		dataSource.open();

		// The empty list and adapter set up below stay on screen until the task finishes.
		loadTerritoriesTask = new LoadTerritoriesTask();
		loadTerritoriesTask.execute();

		territoriesList = new ArrayList<TerritoryItem>();

		// The adapter to be used in the ListView
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);

		// Set the listAdapter
		setListAdapter(adapter);
		// Find the ListView
		ListView list = (ListView) rootView.findViewById(android.R.id.list);

		// The preference is read once per view creation and defaults to false. Changing it later
		// goes through updateListListener.
		boolean useTouchListener = getActivity()
				.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE)
				.getBoolean(
						getResources().getString(
								R.string.use_slide_to_delete_key), false);
		if (useTouchListener) {
			// This is the listener for the swipe to dismiss listener.
			touchListener = new SwipeDismissListViewTouchListener(list,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						public boolean canDismiss(int position) {
							return true;
						}

						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							// Positions arrive in descending order, so each removal leaves the
							// lower indexes valid. For example, with [5, 2], removing 5 leaves 2
							// still pointing at the same row.
							for (int position : reverseSortedPositions) {
								TerritoryItem item = adapter.getItem(position);

								adapter.remove(item);
								dataSource.open();
								dataSource.remove(item);

								// The listener is told only about non-null items, and only while
								// attached.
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

		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * position indexes territoriesList, so that list must stay in the same order as the adapter.
	 */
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

	/**
	 * This queries on the calling thread. The swipe callback reads the adapter field, so deletes
	 * act on the adapter set here.
	 */
	public void refreshDisplay() {
		territoriesList = dataSource.findFiltered("status = 'Checked In'",
				null);
		adapter = new TerritoryListAdapter(getActivity(), territoriesList);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		// A load still queued or running is dropped, so it never touches a closed screen.
		if (loadTerritoriesTask != null) {
			loadTerritoriesTask.cancel(true);
		}

		// Both objects are created in onCreateView.
		toaster.clearCroutons();
		dataSource.close();
		super.onDestroy();
	}

}

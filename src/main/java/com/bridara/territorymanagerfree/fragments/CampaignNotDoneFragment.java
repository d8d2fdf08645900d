/*
 * Lists the territories not yet finished for one campaign, chosen by the "CAMPAIGNTYPE" argument,
 * and lets the user mark one finished from a context menu. onCreateView opens the data sources and
 * fills incompleteTers with a filtered query. A long press records the row id, which
 * onContextItemSelected uses to pick the item, set its campaign field to YES, save it and pass it
 * to the host through CampaignMovementListener. removeTerritory and refreshDisplay let the host
 * update this list when items move the other way.
 */
package com.bridara.territorymanagerfree.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.CampaignMovementListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.List;

public class CampaignNotDoneFragment extends ListFragment {

	/**
	 * 0 selects the conventionCamp column, 1 websiteCamp and 2 campdone, in both the filters and
	 * the field set on completion.
	 */
	private int campType;

	// Used for CRUD
	private List<TerritoryItem> ters;
	/**
	 * Backs the adapter and is indexed by currentTerritoryId when a context item is chosen.
	 */
	private List<TerritoryItem> incompleteTers;
	private TerritoryItem ter;
	private CampaignMovementListener mListener;
	private int currentTerritoryId;
	private ArrayAdapter<TerritoryItem> adapter;
	private TerritoryDataSource tds;
	private CampaignDataSource cds;
	private Toaster toaster;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement CampaignMovementListener, otherwise attaching fails
			// with a message naming the activity.
			mListener = (CampaignMovementListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CampaignMovementListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The campaign type decides which territories are listed
		campType = getArguments().getInt("CAMPAIGNTYPE");
		View v = inflater.inflate(
				R.layout.activity_campaign_incomplete_territories, null);
		tds = new TerritoryDataSource(getActivity());
		cds = new CampaignDataSource(getActivity());
		cds.open();
		toaster = new Toaster(getActivity());
		tds.open();

		ListView view = (ListView) v.findViewById(android.R.id.list);
		setHasOptionsMenu(true);
		// Sends long presses on the list to onCreateContextMenu.
		registerForContextMenu(view);

		switch (this.campType) {
		case 0:
			incompleteTers = tds.findFiltered("conventionCamp = 'NO'", null);
			break;
		case 1:
			incompleteTers = tds.findFiltered("websiteCamp = 'NO'", null);
			break;
		case 2:
			incompleteTers = tds.findFiltered("campdone = 'NO'", null);
			break;
		}

		ters = tds.findAll();
		adapter = new TerritoryListAdapter(getActivity(), incompleteTers,
				true, TerritoryListAdapter.CAMPNOTDONE, campType);
		setListAdapter(adapter);

		return v;
	}

	// ///////////////////////////////////////////// //
	// Context Menu For NOT Done Campaign Territories //
	// ///////////////////////////////////////////// //
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_campaign_incomplete, menu);
	

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Kept for onContextItemSelected, which uses it as a position in incompleteTers.
		currentTerritoryId = (int) info.id;

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Log.i("CAMPNOTDONE", "Context selected");
		switch (item.getItemId()) {
		// /////////////////////////// //
		// MARK AS CAMPAIGN COMPLETE  //
		// /////////////////////////// //
		case R.id.context_campaign_incomplete_mark_as_complete: {
			// The success message is shown before the item is looked up and saved.
			this.toaster.makeSuccessCrouton(getActivity(),
					"Updated");

			// currentTerritoryId is an int, so the later remove call resolves to List.remove(int)
			// and drops the entry by position.
			TerritoryItem territory = incompleteTers.get(currentTerritoryId);

			// Set the campaign done field to YES
			switch (this.campType) {
			case 0:
				territory.setConvenCampDone("YES");
				break;
			case 1:
				territory.setWebCampDone("YES");
				break;
			case 2:
				territory.setCampaignDone("YES");
				break;
			}

			// Update database
			tds.updateTerritory(territory);

			// Remove from list view
			incompleteTers.remove(currentTerritoryId);
			Log.i("CAMPDONE", "Ter updated: " + territory.getTerritoryNumber());

			// The host receives the item only after its row has been updated.
			mListener.onMoveToDone(territory);
			adapter.notifyDataSetChanged();
		}
		}

		// Returns true for every item id, so any selection counts as handled here.
		return true;
	}

	public void removeTerritory(TerritoryItem ter) {
		// Matches by equals; if the item is absent, the list stays the same and the adapter just
		// redraws.
		this.incompleteTers.remove(ter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list and adapter without calling notifyDataSetChanged; setting the new adapter
	 * is what redraws the list.
	 */
	public void refreshDisplay() {
		// The same campaign filter as onCreateView.
		switch (this.campType) {
		case 0:
			incompleteTers = tds.findFiltered("conventionCamp = 'NO'", null);
			break;
		case 1:
			incompleteTers = tds.findFiltered("websiteCamp = 'NO'", null);
			break;
		case 2:
			incompleteTers = tds.findFiltered("campdone = 'NO'", null);
			break;
		}
		adapter = new TerritoryListAdapter(
				getActivity(), incompleteTers);
		setListAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Releases the resources created in onCreateView.
		tds.close();
		this.cds.close();
		this.toaster.clearCroutons();
		super.onDestroy();
	}

}

/*
 * Lists the territories already finished for one campaign, chosen by the "CAMPAIGNTYPE" argument,
 * and lets the user move one back to not finished from a context menu. onCreateView opens both
 * data sources and fills completeTers with a filtered query. A long press makes
 * onCreateContextMenu record the row's id, and onContextItemSelected then uses it to pick the
 * item, write the change to the database and hand the item to the host activity through
 * CampaignMovementListener. removeTerritory and refreshDisplay let the host keep this list in step
 * with the other list, and onDestroy closes what onCreateView opened.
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
import com.brilalio.territorymanagerfree.data.Campaign;
import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.CampaignMovementListener;
import com.bridara.territorymanagerfree.list.adapter.TerritoryListAdapter;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.List;

public class CampaignCompletedFragment extends ListFragment
{
	private List<TerritoryItem> completeTers;
	private CampaignDataSource cds;
	private TerritoryDataSource tds;
	private Toaster toaster;
	private ArrayAdapter<TerritoryItem> adapter;
	private CampaignMovementListener mListener;
	private Campaign camp;
	private int currentTerritoryId;

	private int campType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CampaignMovementListener, otherwise attaching fails at
		// once with a message naming the activity, instead of failing later on a move.
		try {
			mListener = (CampaignMovementListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CampaignMovementListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// The arguments bundle must be set before the view is created; a missing key reads as 0,
		// which selects the convention filter below.
		campType = getArguments().getInt("CAMPAIGNTYPE");
		
		View v = inflater.inflate(R.layout.activity_campaign_completed_territories, null);
		this.tds = new TerritoryDataSource(getActivity());
		this.toaster = new Toaster(getActivity());

		tds.open();
		
		cds = new CampaignDataSource(getActivity());
		cds.open();
		// findAll().get(0) needs at least one campaign row to exist; an empty campaign table
		// throws here.
		camp = cds.findAll().get(0);

		ListView list = (ListView) v.findViewById(android.R.id.list);
		setHasOptionsMenu(true);
		// Registering the list routes long presses to onCreateContextMenu below.
		registerForContextMenu(list);

		// The list of campaign complete territories
		switch (this.campType) {
		// Type 0 filters on conventionCamp, 1 on websiteCamp and 2 on campdone; any other value
		// leaves completeTers without a list.
		case 0:
			completeTers = tds.findFiltered("conventionCamp = 'YES'", null);
			break;
		case 1:
			completeTers = tds.findFiltered("websiteCamp = 'YES'", null);
			break;
		case 2:
			completeTers = tds.findFiltered("campdone = 'YES'", null);
			break;
		}
		
		adapter = new TerritoryListAdapter(getActivity(), completeTers, true, TerritoryListAdapter.CAMPDONE, this.campType);
		setListAdapter(adapter);
				
		return v;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_campaign_completed, menu);
				
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row id is kept for onContextItemSelected, which uses it as a position in
		// completeTers.
		currentTerritoryId = (int) info.id;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.i("CAMPDONE", "Context item selected");
		switch (item.getItemId()) {
		case R.id.context_campaign_completed_move_to_not_completed:{
				// currentTerritoryId is an int, so the later completeTers.remove call resolves to
				// List.remove(int) and removes by position, not by value.
				TerritoryItem ter = completeTers.get(currentTerritoryId);

				// Set the campaign done field to NO
				switch (this.campType) {
				case 0:
					ter.setConvenCampDone("NO");
					break;
				case 1:
					ter.setWebCampDone("NO");
					break;
				case 2:
					ter.setCampaignDone("NO");
					break;
				}
				// Update database
				tds.updateTerritory(ter);

				// Remove from list view
				completeTers.remove(currentTerritoryId);
				Log.i("CAMPNOTDONE", "Ter updated: "+ter.getTerritoryNumber());

				// The item goes to the host activity only after the database row has been updated.
				mListener.onMoveToNotDone(ter);
				adapter.notifyDataSetChanged();
			}
		}
		// Returns true for every item id, so the selection is treated as handled here whichever
		// menu item it was.
		return true;
	}
	
	/**
	 * List.remove(Object) matches by equals; if no item matches, the list is unchanged and only a
	 * redraw happens.
	 */
	public void removeTerritory(TerritoryItem ter){
		completeTers.remove(ter);
		Log.i("CAMPNOTDONE", "Ter updated: "+ter.getTerritoryNumber());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list and a new adapter instead of changing the old ones, so later removals go
	 * through the adapter created here.
	 */
	public void refreshDisplay(){
		// The same campaign filter as onCreateView.
		switch (this.campType) {
		case 0:
			completeTers = tds.findFiltered("conventionCamp = 'YES'", null);
			break;
		case 1:
			completeTers = tds.findFiltered("websiteCamp = 'YES'", null);
			break;
		case 2:
			completeTers = tds.findFiltered("campdone = 'YES'", null);
			break;
		}
		adapter = new TerritoryListAdapter(
				getActivity(), completeTers);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();	
	}

	@Override
	public void onDestroy(){
		// Releases the resources created in onCreateView.
		this.toaster.clearCroutons();
		tds.close();
		cds.close();
		super.onDestroy();
	}

}

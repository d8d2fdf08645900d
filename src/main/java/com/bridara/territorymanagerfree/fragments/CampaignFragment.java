/*
 * Shows the campaigns with their progress and opens the territory screen for the one tapped.
 * onCreateView opens the campaign and territory data sources and binds camps to a
 * CampaignListAdapter. Each onResume and each result from the territory screen starts a
 * LoadCampaignsTask. In the background it creates whichever campaigns are missing; then, on the UI
 * thread, it appends them to camps, recounts done and left territories for each campaign, stores
 * the figures and refreshes the adapter. camps is shared by the fragment, its adapter and the
 * task, and its order decides which territory column each campaign is scored against.
 */
package com.bridara.territorymanagerfree.fragments;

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
import com.brilalio.territorymanagerfree.data.Campaign;
import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.CampaignTerritories;
import com.bridara.territorymanagerfree.list.adapter.CampaignListAdapter;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class CampaignFragment extends ListFragment
{
	/**
	 * Bound to the adapter; the task appends new campaigns to it, and calculatePercents treats
	 * positions 0, 1 and 2 as memorial, convention and website.
	 */
	private List<Campaign> camps;
	private ArrayAdapter<Campaign> adapter;
	CampaignDataSource cds;
	TerritoryDataSource tds;
	SharedPreferences prefs;
	Toaster toaster;
	
	/**
	 * Android fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public CampaignFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_campaign, container, false);
		
		getActivity().setTitle("Campaign");
		
		// Send data to crash report
		Crashlytics.start(getActivity());
		
		toaster = new Toaster(getActivity());

		// Both sources stay open for the fragment's lifetime and are passed to each
		// LoadCampaignsTask; onDestroy closes them.
		cds = new CampaignDataSource(getActivity());
		cds.open();
		
		tds = new TerritoryDataSource(getActivity());
		tds.open();
		
		camps = cds.findAll();

		adapter = new CampaignListAdapter(getActivity(), camps);
		setListAdapter(adapter);

		return rootView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		Intent viewTers = new Intent(getActivity(), CampaignTerritories.class);

		// Position picks the flag set to true: 0 memorial, 1 convention, 2 website, with the other
		// two false; any other position sends no flags.
		switch (position) {
		// Memorial
		case 0:
			viewTers.putExtra("memorialCamp", true);
			viewTers.putExtra("convenCamp", false);
			viewTers.putExtra("webCamp", false);
			break;
		// Convention
		case 1:
			viewTers.putExtra("memorialCamp", false);
			viewTers.putExtra("convenCamp", true);
			viewTers.putExtra("webCamp", false);
			break;
		// Website
		case 2:
			viewTers.putExtra("memorialCamp", false);
			viewTers.putExtra("convenCamp", false);
			viewTers.putExtra("webCamp", true);
			break;
		}
		// The result from CampaignTerritories comes back to onActivityResult below, which recounts
		// the progress.
		startActivityForResult(viewTers, 885);
	}

	@Override
	public void onResume(){
		// A new task runs on every resume, so the counts are recomputed each time the fragment
		// comes back to the foreground.
		new LoadCampaignsTask(getActivity(), this.cds, this.tds, camps).execute();
		super.onResume();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CAMPFRAG", "On activity result called.");

		// resultCode is not checked, so a cancelled return also triggers the recount.
		new LoadCampaignsTask(getActivity(), this.cds, this.tds, camps).execute();

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy(){
		cds.close();
		tds.close();
		this.toaster.clearCroutons();
		super.onDestroy();
	}

	/**
	 * AsyncTask for creating any campaigns that do not exist yet and
	 * calculating completion percentages
	 *
	 */
	private class LoadCampaignsTask extends AsyncTask<Void, Void, List<Campaign>>{
		private Context mContext;
		private CampaignDataSource cds;
		private TerritoryDataSource tds;
		private ProgressDialog mDialog;
		/**
		 * This is the fragment's own camps list passed by reference, so its size is the number of
		 * campaigns already loaded.
		 */
		private List<Campaign> localCamps;
		
		private LoadCampaignsTask(Context context, CampaignDataSource campaignDataSource, TerritoryDataSource territoryDataSource, List<Campaign> campaigns){
			this.cds = campaignDataSource;
			this.tds = territoryDataSource;
			this.localCamps = campaigns;
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog uses the context passed in and is dismissed in onPostExecute only if it
			// is still showing.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..."); // Setting Message
			mDialog.setTitle(""); // Setting Title
	        mDialog.show(); // Display Progress Dialog
		}
		
		@Override
		protected List<Campaign> doInBackground(Void... unused) {
			Log.d("CampaignTask", ""+this.localCamps.size());
			
			List<Campaign> newCamps = new ArrayList<Campaign>();

			// There are no campaigns yet - create them
			if (this.localCamps.size() == 0) {
				Campaign memCamp = new Campaign();
				memCamp.setName("Memorial Campaign");
				memCamp.setPercentDone(0);
				memCamp.setTersDone(0);
				memCamp.setTersLeft(0);

				Campaign conventionCamp = new Campaign();
				conventionCamp.setName("2014 Convention Campaign");
				conventionCamp.setPercentDone(0);
				conventionCamp.setTersDone(0);
				conventionCamp.setTersLeft(0);

				Campaign webCamp = new Campaign();
				webCamp.setName("JW.ORG Campaign");
				webCamp.setPercentDone(0);
				webCamp.setTersDone(0);
				webCamp.setTersLeft(0);

				// Rows are written here off the UI thread, while the new objects are only
				// returned; onPostExecute adds them to camps on the UI thread.
				cds.create(memCamp);
				cds.create(conventionCamp);
				cds.create(webCamp);
				newCamps.add(memCamp);
				newCamps.add(conventionCamp);
				newCamps.add(webCamp);

			} 
			// There is one camp - it is memorial, create the rest
			else if (localCamps.size() == 1) {
				Campaign conventionCamp = new Campaign();
				conventionCamp.setName("2014 Convention Campaign");
				conventionCamp.setPercentDone(0);
				conventionCamp.setTersDone(0);
				conventionCamp.setTersLeft(0);

				Campaign webCamp = new Campaign();
				webCamp.setName("JW.ORG Campaign");
				webCamp.setPercentDone(0);
				webCamp.setTersDone(0);
				webCamp.setTersLeft(0);

				cds.create(conventionCamp);
				cds.create(webCamp);
				newCamps.add(conventionCamp);
				newCamps.add(webCamp);
			}
			// There are two camps, the third needs to be created
			else if (localCamps.size() == 2) {
				Campaign webCamp = new Campaign();
				webCamp.setName("JW.ORG Campaign");
				webCamp.setPercentDone(0);
				webCamp.setTersDone(0);
				webCamp.setTersLeft(0);

				cds.create(webCamp);
				newCamps.add(webCamp);
			} else {
				Log.d("CAMPFRAG", "Camp size: " + camps.size());
			}
			return newCamps;
		}
		
		@Override
		protected void onPostExecute(List<Campaign> newCamps){
			super.onPostExecute(newCamps);
			
			// Appending in creation order keeps memorial, convention and website at the positions
			// that calculatePercents expects.
			if(newCamps.size() > 0){
				for (Campaign camp : newCamps){
					camps.add(camp);
				}
			}
			
			// Runs after the new campaigns are in camps, so they get their counts in this same
			// pass.
			calculatePercents(tds);
			
			// Notify the adapter an item has been changed
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		
		// Recomputes each campaign's progress and stores it in the database
		private void calculatePercents(TerritoryDataSource tds){
			tds.open();

			List<TerritoryItem> completeTers = new ArrayList<TerritoryItem>();
			List<TerritoryItem> incompleteTers = new ArrayList<TerritoryItem>();

			int numTers = 0;
			// The denominator counts every territory, not just YES plus NO, so rows with any other
			// value in the column lower the percentage. With no territories it is 0.0 / 0.0, which
			// is NaN, and the int cast turns it into 0.
			int totalTers = tds.findAll().size();

			for (int i = 0; i < camps.size(); i++) {
				// Index 0 is scored on campdone, 1 on conventionCamp and 2 on websiteCamp.
				switch (i) {
				case 0:
					// Find all completed
					completeTers = tds.findFiltered("campdone = 'YES'", null);
					//Find all incomplete
					incompleteTers = tds.findFiltered("campdone = 'NO'", null);
					break;
				case 1:
					completeTers = tds.findFiltered(
							"conventionCamp = 'YES'", null);
					incompleteTers = tds.findFiltered(
							"conventionCamp = 'NO'", null);
					break;
				case 2:
					completeTers = tds.findFiltered("websiteCamp = 'YES'",
							null);
					incompleteTers = tds.findFiltered("websiteCamp = 'NO'",
							null);
					break;
				}
				
				// Percent
				Campaign curCamp = camps.get(i);
				numTers = completeTers.size();
				// For example, 10 done of 40 gives 25.0 and stores 25; 2 of 3 gives 66.67, and the
				// int cast below cuts it down to 66.
				double percentDone = ((double) numTers / (double) totalTers) * 100;
	
				// Set fields in object
				curCamp.setTersDone(completeTers.size());
				curCamp.setTersLeft(incompleteTers.size());
				curCamp.setPercentDone((int) percentDone);

				// Update in database
				ContentValues values = new ContentValues();
				values.put("percentdone", (int) percentDone);
				values.put("tersworked", completeTers.size());
				values.put("tersleft", incompleteTers.size());
				cds.open();
				// The row is matched by campaign name, so every row sharing that name gets these
				// values.
				cds.update("campaign", values, "name=?", new String[] {curCamp.getName()}, curCamp);
			}
		}
	}
}

/*
 * Binds each Campaign in the supplied list to a campaign_list_row view that shows its name and
 * completion percentage. The constructor keeps the list and creates a campaign data source and a
 * territory data source. On every call, getView opens both sources and refreshes the ters field
 * from findAll before it fills the row from the campaign at that position.
 */
package com.bridara.territorymanagerfree.list.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Campaign;
import com.brilalio.territorymanagerfree.data.CampaignDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

import java.util.List;

public class CampaignListAdapter extends ArrayAdapter<Campaign> {

	List<Campaign> camps;
	Context context;
	CampaignDataSource cds;
	SharedPreferences prefs;
	TerritoryDataSource tds;
	List<TerritoryItem> ters;
	List<TerritoryItem> incompleteTers;

	public CampaignListAdapter(Context context,List<Campaign> camps) {
		
		// getView below does its own inflation, so rows are not built from the id passed here.
		super(context,android.R.id.content,camps);
		this.context = context;
		this.camps = camps;
		cds = new CampaignDataSource(context);
		tds = new TerritoryDataSource(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call without a parent; convertView is not reused.
		View v = li.inflate(R.layout.campaign_list_row, null);
		
		// Both data sources are opened on every call, and ters is reloaded from findAll each time
		// a row is drawn.
		tds.open();
		cds.open();
		ters = tds.findAll();
		Campaign camp = camps.get(position);
		TextView title = (TextView) v.findViewById(R.id.campaign_title);
		TextView perDone = (TextView) v.findViewById(R.id.campaign_percent_done);
		
		title.setText(camp.getName().toString());
		// The percentage gets a spaced sign, so a getPercentDone of 40 displays as "40 %".
		perDone.setText(camp.getPercentDone() + " %");

		return v;
	}
	
	
}

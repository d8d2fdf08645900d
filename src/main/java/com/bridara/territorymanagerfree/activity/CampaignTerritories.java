/*
 * Shows campaign territories in two action-bar tabs, complete and incomplete. onCreate reads three
 * boolean intent extras and builds the tabs. Selecting or reselecting a tab calls showTabFragment,
 * which builds a fresh fragment with a CAMPAIGNTYPE argument and swaps it into the frame
 * container. mCurrentFrag holds the fragment last shown, and the two move callbacks cast it to the
 * type they expect in order to drop a territory from its list. Every other listener callback is
 * empty.
 */
package com.bridara.territorymanagerfree.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.fragments.CampaignCompletedFragment;
import com.bridara.territorymanagerfree.fragments.CampaignNotDoneFragment;
import com.bridara.territorymanagerfree.interfaces.CampaignMovementListener;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;
import com.bridara.territorymanagerfree.list.adapter.CampaignTabsAdatper;

public class CampaignTerritories extends FragmentActivity implements
	ActionBar.TabListener, CampaignMovementListener, FragmentListener {
	
	/**
	 * Tags passed to replace in showTabFragment, one per tab, so the fragment now showing can be
	 * found by tag.
	 */
	public static final String CAMPDONETAG = "campdonetag";
	public static final String CAMPNOTDONETAG = "campnotdonetag";
	/**
	 * Values stored under the CAMPAIGNTYPE argument so the tab fragments know which campaign to
	 * list.
	 */
	public static final int CONVENTION = 0;
	public static final int WEBSITE = 1;
	public static final int MEMORIAL = 2;
	private ViewPager viewPager;
	private CampaignTabsAdatper cAdapter;
	private ActionBar actionBar;
	/**
	 * The array order fixes tab positions: 0 is Complete and 1 is Incomplete, matching the cases
	 * in showTabFragment.
	 */
	private String[] tabs = {"Complete", "Incomplete"};
	CampaignCompletedFragment completed;
	CampaignNotDoneFragment notCompleted;
	private boolean isConventionCamp;
	private boolean isMemorialCamp;
	private boolean isWebCamp;
	private FragmentManager manager;
	/**
	 * Set only by showTabFragment; onMoveToDone and onMoveToNotDone cast it, so it must be of the
	 * matching type when they run.
	 */
	private Fragment mCurrentFrag;
	private String mCurrentTag;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If more than one extra is true, showTabFragment prefers web, then convention, then
		// memorial. If none is true, no CAMPAIGNTYPE is put at all.
		isMemorialCamp = getIntent().getBooleanExtra("memorialCamp", false);
		isConventionCamp = getIntent().getBooleanExtra("convenCamp", false);
		isWebCamp = getIntent().getBooleanExtra("webCamp", false);
		setContentView(R.layout.activity_campaign_territory_main);
		
		// Must be set before any tab selection reaches showTabFragment, which commits through it.
		manager = getSupportFragmentManager();
		
		// Initilization
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Adding Tabs
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	}
	
	

	
	/**
	 * This method is used to determine which fragment to call based on boolean values from intents
	 * @param position
	 */
	private void showTabFragment(int position) {
		
		// Cleared first so that a position other than 0 or 1 leaves nothing to commit.
		mCurrentFrag = null;
		Bundle completedBundle = new Bundle();
		Bundle incompleteBundle = new Bundle();
		
		// Example: with webCamp true and the second tab selected, this builds a
		// CampaignNotDoneFragment with CAMPAIGNTYPE 1 under the tag campnotdonetag.
		switch (position) {
		
		case 0: // Completed Territories
			completedBundle = new Bundle();
			if(isWebCamp){
				completedBundle.putInt("CAMPAIGNTYPE", WEBSITE);
			} else if(isConventionCamp){
				completedBundle.putInt("CAMPAIGNTYPE", CONVENTION);
			} else if (isMemorialCamp){
				completedBundle.putInt("CAMPAIGNTYPE", MEMORIAL);
			}
			mCurrentFrag = new CampaignCompletedFragment();
			mCurrentFrag.setArguments(completedBundle);
			mCurrentTag = CAMPDONETAG;
			break;
			
		case 1: // Incomplete Territories
			incompleteBundle = new Bundle();
			if(isWebCamp){
				incompleteBundle.putInt("CAMPAIGNTYPE", WEBSITE);
			} else if(isConventionCamp){
				incompleteBundle.putInt("CAMPAIGNTYPE", CONVENTION);
			} else if(isMemorialCamp){
				incompleteBundle.putInt("CAMPAIGNTYPE", MEMORIAL);
			}
			mCurrentFrag = new CampaignNotDoneFragment();
			mCurrentFrag.setArguments(incompleteBundle);
			mCurrentTag = CAMPNOTDONETAG;
			break;

		default:
			break;
		}
		
		// A new fragment replaces the old one on each call, so the old fragment's list state is
		// not kept.
		if(mCurrentFrag != null && mCurrentTag != null)
			manager.beginTransaction().replace(R.id.frame_container, mCurrentFrag, mCurrentTag).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		   switch (item.getItemId())
		    {
		     case android.R.id.home:

		       // Home closes the activity; every menu item reports as handled because true is
		       // always returned.
		       this.finish();
		       break;
		
		    }

		   return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		showTabFragment(position);
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.i("RESELECTED", "Reselect");
		// Reselecting rebuilds the same tab's fragment, which reloads its contents.
		int position = tab.getPosition();
		showTabFragment(position);
	}

	@Override
	public void onTerritoryCreated(TerritoryItem ter) {
		
	}

	@Override
	public void onMoveToDone(TerritoryItem ter) {
	    // Assumes the incomplete tab is showing; the cast fails if the completed fragment is
	    // current.
	    notCompleted = (CampaignNotDoneFragment) mCurrentFrag;
		notCompleted.removeTerritory(ter);
	}

	@Override
	public void onMoveToNotDone(TerritoryItem ter) {
		// Assumes the complete tab is showing; the cast fails if the incomplete fragment is
		// current.
		completed = (CampaignCompletedFragment) mCurrentFrag;
		completed.removeTerritory(ter);
	}

	@Override
	public void onPublisherCreated(Person per) {
		
	}

	@Override
	public void onTerritorySelected(TerritoryItem territory) {
		
	}

	@Override
	public void onTerritoriesImported() {
		
	}

	@Override
	public void onPublishersImported() {
		
	}

	@Override
	public void onTerritoryEdited(TerritoryItem territory) {
		
	}


	@Override
	public void onAttachPhoto(TerritoryItem territory) {
		
	}

}

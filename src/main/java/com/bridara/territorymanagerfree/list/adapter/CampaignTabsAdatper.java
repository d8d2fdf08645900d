/*
 * Supplies two campaign tab pages: page 0 is a CampaignCompletedFragment and page 1 a
 * CampaignNotDoneFragment.
 */
package com.bridara.territorymanagerfree.list.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.bridara.territorymanagerfree.fragments.CampaignCompletedFragment;
import com.bridara.territorymanagerfree.fragments.CampaignNotDoneFragment;

public class CampaignTabsAdatper extends FragmentPagerAdapter {
	
	public CampaignTabsAdatper(FragmentManager fm) {
		super(fm);
		
	}

	@Override
	public Fragment getItem(int index) {
		
		ListFragment fragment = null;
		
		// getCount returns 2, so the pager only asks for indexes 0 and 1; any other index would
		// return null.
		switch (index) {
		case 0:
			fragment = new CampaignCompletedFragment();
			break;
		case 1:
			fragment = new CampaignNotDoneFragment();
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		
		return 2;
	}

}

/*
 * A plain holder for one campaign: its name, counts of worked and remaining territories, percent
 * done, a finished flag and two sets of territory identifiers. toString returns the name, so list
 * adapters display campaigns by name.
 */
package com.brilalio.territorymanagerfree.data;

import java.util.Set;

public class Campaign {
	
	/**
	 * Both sets come from shared preferences in CampaignDataSource, not from the campaign table,
	 * and may be null.
	 */
	private Set<String> doneTers;
	private Set<String> notDoneTers;
	
	public Set<String> getDoneTers() {
		return doneTers;
	}

	public void setDoneTers(Set<String> doneTers) {
		this.doneTers = doneTers;
	}

	public Set<String> getNotDoneTers() {
		return notDoneTers;
	}

	public void setNotDoneTers(Set<String> notDoneTers) {
		this.notDoneTers = notDoneTers;
	}

	private String name;
	private int tersDone;
	private int percentDone;
	private int tersLeft;
	private boolean finishedCampaign;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTersDone() {
		return tersDone;
	}
	public void setTersDone(int tersDone) {
		this.tersDone = tersDone;
	}
	public int getPercentDone() {
		return percentDone;
	}
	public void setPercentDone(int percentDone) {
		this.percentDone = percentDone;
	}
	public int getTersLeft() {
		return tersLeft;
	}
	public void setTersLeft(int tersLeft) {
		this.tersLeft = tersLeft;
	}
	public boolean isFinishedCampaign() {
		return finishedCampaign;
	}
	public void setFinishedCampaign(boolean finishedCampaign) {
		this.finishedCampaign = finishedCampaign;
	}
	@Override
	public String toString() {
		return name;
	}

}

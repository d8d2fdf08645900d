/*
 * Holds one territory row as a long id and string fields, with plain getters and setters that the
 * data source uses when it maps cursor columns and builds ContentValues. It implements Parcelable
 * so an item can travel in a Bundle or Intent: writeToParcel writes the id and then ten strings in
 * a fixed order, the Parcel constructor reads them back in that same order, and CREATOR calls that
 * constructor.
 */
package com.brilalio.territorymanagerfree.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Every field goes into a Parcel, so an item rebuilt from one keeps its campaign flags.
 */
public class TerritoryItem implements Parcelable {

	/**
	 * Zero until set; filled from the insert result or the territoryId column, and used by the
	 * data source to pick the row to delete.
	 */
	private long id;
	private String territoryNumber;
	private String whoHasIt;
	private String status;
	private String last_checkin_date;
	private String last_checkout_date;
	private String campaignDone;
	private String image;
	private String overdue;
	private String needwork;
	
	//v5
	private String convenCampDone;
	/**
	 * Map to the conventionCamp and websiteCamp columns, which only the version 5 projection
	 * reads.
	 */
	private String webCampDone;
	
	
	

	
	public String getConvenCampDone() {
		return convenCampDone;
	}

	public void setConvenCampDone(String convenCampaignDone) {
		this.convenCampDone = convenCampaignDone;
	}
	
	public String getWebCampDone() {
		return webCampDone;
	}

	public void setWebCampDone(String webCampaignDone) {
		this.webCampDone = webCampaignDone;
	}

	
	public String getImage() {
		return image;
	}

	public void setImage(String img) {
		this.image = img;
	}
	
	public String getCampaignDone() {
		return campaignDone;
		
	}

	public void setCampaignDone(String campaignDone) {
		this.campaignDone = campaignDone;
	}
	
	public String getOverdue() {
		return overdue;
	}

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getNeedwork() {
		return needwork;
	}

	public void setNeedwork(String needwork) {
		this.needwork = needwork;
	}
	
	public String getLast_checkout_date() {
		return last_checkout_date;
	}

	public void setLast_checkout_date(String last_checkout_date) {
		this.last_checkout_date = last_checkout_date;
	}

	public TerritoryItem() {
		// need empty constructor

	}
	
	//CONSTRUCTOR - used to create item from parcel 
	public TerritoryItem(Parcel in) {
		Log.i("Territory", "Parcel constructor");

		// read values in same ORDER as written in writeToParcel
		id = in.readLong();
		// Each read must match the type and position of its write in writeToParcel; swapping two
		// string reads would put, for example, whoHasIt into territoryNumber with no error, since
		// both are strings.
		territoryNumber = in.readString();
		whoHasIt = in.readString();
		status = in.readString();
		last_checkin_date = in.readString();
		last_checkout_date = in.readString();
		overdue = in.readString();
		needwork = in.readString();
		campaignDone = in.readString();
		image = in.readString();
		convenCampDone = in.readString();
		webCampDone = in.readString();
		
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTerritoryNumber() {
		return territoryNumber;
	}

	public void setTerritoryNumber(String territoryNumber) {
		this.territoryNumber = territoryNumber;
	}

	public String getWhoHasIt() {
		return whoHasIt;
	}

	public void setWhoHasIt(String whoHasIt) {
		this.whoHasIt = whoHasIt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String get_last_checkin_date() {
		return last_checkin_date;
	}

	public void set_last_checkin_date(String date) {
		this.last_checkin_date = date;
	}

	@Override
	public String toString() {

		return territoryNumber + "\n" + whoHasIt + "\n" + status;
	}

	@Override
	public int describeContents() {
		// no special objects contained in the parcel
		return 0;
	}

	// used when writing to parcel
	// pushes the field values into the parcel

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.i("Territory", "writeToParcel");

		// put values into the parcel
		dest.writeLong(id);
		dest.writeString(territoryNumber);
		dest.writeString(whoHasIt);
		dest.writeString(status);
		dest.writeString(last_checkin_date);
		dest.writeString(last_checkout_date);
		dest.writeString(overdue);
		dest.writeString(needwork);
		dest.writeString(campaignDone);
		dest.writeString(image);
		dest.writeString(convenCampDone);
		dest.writeString(webCampDone);
		
	}

	// Field CREATOR - Required by the Parcelable interface
	public static final Parcelable.Creator<TerritoryItem> CREATOR = new Creator<TerritoryItem>() {

		// Delegates to the Parcel constructor, so the read order lives in that one place.
		@Override
		public TerritoryItem createFromParcel(Parcel source) {
			Log.i("Territory", "createFromParcel");
			return new TerritoryItem(source);
		}

		@Override
		public TerritoryItem[] newArray(int size) {
			// Returns an array of the requested size with every slot null, for parcels that carry
			// arrays of items.
			Log.i("Territory", "newArray");
			return new TerritoryItem[size];
		}
	};

}

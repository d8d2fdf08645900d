/*
 * A Serializable holder for one territory record: a numeric id plus the number, holder, status,
 * check-in and check-out dates, and overdue and need-work markers. Every value other than the id
 * is a string, so dates and flags are stored as text with no format enforced by this class.
 */
package com.brilalio.territorymanagerfree.data;

import java.io.Serializable;

public class Territory implements Serializable {

	/**
	 * The fixed version number keeps earlier serialized instances readable while the fields stay
	 * compatible; changing the field layout incompatibly means this value should be raised.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String territoryNumber;
	private String whoHasIt;
	private String status;
	private String last_checkin_date;
	private String last_checkout_date;
	private String overdue;
	private String needwork;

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

	public String getLast_checkin_date() {
		return last_checkin_date;
	}

	public void setLast_checkin_date(String last_checkin_date) {
		this.last_checkin_date = last_checkin_date;
	}

	public String getLast_checkout_date() {
		return last_checkout_date;
	}

	public void setLast_checkout_date(String last_checkout_date) {
		this.last_checkout_date = last_checkout_date;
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

}

/*
 * Groups one year's counts of publishers, campaigns and territories worked and not worked; the
 * fields have no accessors here.
 */
package com.brilalio.territorymanagerfree.data;

public class ServiceYear {

	private int publishers;
	private int campaigns;
	private int totalTerritories;
	private int year;
	private int territoriesWorked;
	private int territoriesNotWorked;
}

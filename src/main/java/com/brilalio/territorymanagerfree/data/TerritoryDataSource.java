/*
 * Stores territory records in the SQLite table "territories" and reads them back as TerritoryItem
 * objects, relaying creates, updates, deletes and upgrades to a DatabaseChangeListener when the
 * owning Activity implements one. The constructor builds the open helper, but open() must run
 * before any query or write because it is what assigns the shared database field. Reads pick a
 * column projection from the database version, turn the cursor into items through cursorToList,
 * and findAll then sorts the list by territory number. close() closes the helper, after which the
 * database handle held here should not be used.
 */
package com.brilalio.territorymanagerfree.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.bridara.territorymanagerfree.interfaces.DatabaseChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TerritoryDataSource {

	// Database fields
	public static final String LOGTAG = "Territory";

	// SQLiteOpenHelper -super class allows for dynamic creation of DB
	// SQLiteDatabase -access the SQLite db as an SQLiteDatabase
	SQLiteOpenHelper dbhelper;
	/**
	 * Assigned only by open(); every query and write method dereferences it, so calling them
	 * before open() throws NullPointerException.
	 */
	SQLiteDatabase database;

	// create array with all columns
	private static final String[] allColumns = 
											{
											"territoryId",
											"territoryNumber",
											"whoHasIt",
											"status",
											"lastCheckInDate",
											"lastCheckOutDate",
											"campdone",
											"overdue", "needwork",
											};
	
	/**
	 * Projection used when the database version is 4: the base set plus the image column.
	 */
	private static final String[] allColumnsV4 = 
											{
											"territoryId",
											"territoryNumber",
											"whoHasIt",
											"status",
											"lastCheckInDate",
											"lastCheckOutDate",
											"campdone",
											"image",
											"overdue", "needwork",
											};
	
	/**
	 * Projection for version 5: image plus the two campaign columns conventionCamp and
	 * websiteCamp.
	 */
	private static final String[] allColumnsV5 = 
		{
		"territoryId",
		"territoryNumber",
		"whoHasIt",
		"status",
		"lastCheckInDate",
		"lastCheckOutDate",
		"campdone",
		"image",
		"conventionCamp",
		"websiteCamp",
		"overdue", "needwork"
		};
	

	// create cursor
	private Cursor cursor;

	// Database change listener - to notify the main activity that the database changed
		private DatabaseChangeListener listener;

	// Constructor
	public TerritoryDataSource(Context context) {
		// Context needed because SQliteOpenHelper constructor requires a context
		dbhelper = new TerritoryDBOpenHelper(context);
		
		// Notifications happen only when the context is an Activity that implements
		// DatabaseChangeListener; otherwise the cast throws, the exception is printed, listener
		// stays null and every listener call below is skipped.
		try {
			Activity act = (Activity) context;
			listener = (DatabaseChangeListener) act;
			
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	
	}

	// ****************OPEN/CLOSE DATABASE FUNCTIONS****************************
			
	public void open() {
		Log.i(LOGTAG, "Database opened");
		database = dbhelper.getWritableDatabase();
	}

	public void close() {
		Log.i(LOGTAG, "Database closed");
		dbhelper.close();
	}
	
	public void upgrade() {
		
		// Calls the helper's onUpgrade directly on a writable database with 4 as both the old and
		// new version, rather than waiting for the helper to detect a version change; the listener
		// is told only after that call returns.
		dbhelper.onUpgrade(dbhelper.getWritableDatabase(), 4, 4);
		
		if (listener!=null) {
			listener.onDatabaseUpgraded();
		}
		
		
	}

	// ****************CRUD FUNCTIONS****************************
	public TerritoryItem create(TerritoryItem territory) {
		// use content values to perform the insert into DB
		ContentValues values = new ContentValues();
		values.put("territoryNumber", territory.getTerritoryNumber());
		values.put("whoHasIt", territory.getWhoHasIt());
		values.put("status", territory.getStatus());
		values.put("lastCheckInDate", territory.get_last_checkin_date());
		values.put("lastCheckOutDate", territory.getLast_checkout_date());
		values.put("needwork", territory.getNeedwork());
		values.put("overdue", territory.getOverdue());
		values.put("campdone", territory.getCampaignDone());
		values.put("image", territory.getImage());
		
		values.put("conventionCamp", territory.getConvenCampDone());
		values.put("websiteCamp", territory.getWebCampDone());
		
		
		// inserts into DB
		long insertId = database.insert("territories", null, values);
		// get ID and save it into the item
		territory.setId(insertId);
		
		
		// The id stored just above is whatever insert returned, which is -1 when the row could not
		// be inserted; the listener receives the item with that id.
		if (listener!=null) {
		listener.onTerritoryItemCreated(territory);
		}
		
		return territory;

	}

	public List<TerritoryItem> findAll() {

		// initiate cursor to support query of the db
		// call member variable for database
		if (database.getVersion()==4){
			// Version 4 and 5 databases get their own projections; any other version uses
			// allColumns, which has neither image nor the campaign columns.
			cursor = database.query("territories", allColumnsV4, null, null, null, null, null);
		}
		else if (database.getVersion()==5){
				cursor = database.query("territories", allColumnsV5, null, null, null, null, null);
		}
		else{
			  cursor = database.query("territories", allColumns, null, null, null, null, null);
		}

		Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
				
		//get items
		List<TerritoryItem> territories = cursorToList(cursor);		
		cursor.close();
		
		// Digit-only numbers come first and compare as ints, all others follow by
		// String.compareTo, which is case-sensitive; for example "10", "A3", "2", "a1" sort to 2,
		// 10, A3, a1 because 'A' orders before 'a'. A digit string beyond int range makes
		// Integer.parseInt throw NumberFormatException.
		Collections.sort(territories, new Comparator<TerritoryItem>() {
			 @Override
			 public int compare(TerritoryItem   lhs, TerritoryItem territoryItem) {
			     // numeric territory numbers are ordered by value and come before non-numeric ones
				 //number vs number
			      if (TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && TextUtils.isDigitsOnly(territoryItem.getTerritoryNumber())) {
			    		 // An empty number is digits only too, and counts as 0.
			    		 int left=lhs.getTerritoryNumber().isEmpty() ? 0 : Integer.parseInt(lhs.getTerritoryNumber());
					     int right=territoryItem.getTerritoryNumber().isEmpty() ? 0 : Integer.parseInt(territoryItem.getTerritoryNumber());
					          if (left < right){
					        	 return -1;
					          }
					          else if (left==right) {
								return 0;  
							}
					          else if (left > right) {
								  return 1;  
							}
			   
			      }
			      //string > number
			      else if (!TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && TextUtils.isDigitsOnly(territoryItem.getTerritoryNumber())) {
						return 1;
					}
			      //number <string
			      else if (TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && !TextUtils.isDigitsOnly(territoryItem.getTerritoryNumber())) {
						return -1;
					}  
			      else if (!TextUtils.isDigitsOnly(lhs.getTerritoryNumber()) && !TextUtils.isDigitsOnly(territoryItem.getTerritoryNumber())) {
			    	
					
					return lhs.getTerritoryNumber().compareTo(territoryItem.getTerritoryNumber());
				}
			
			     return lhs.getTerritoryNumber().compareTo(territoryItem.getTerritoryNumber());		    			     
			 }
			});
		
		return territories;		
	}
	
	public  List<TerritoryItem> findFiltered(String statusSelection, String groupByFilter)
	{
		// get version - use same method to get the correct DB version for unfiltered query
		// call member variable for database
				if (database.getVersion()==4){
					// statusSelection is passed as the raw WHERE clause with no bound arguments,
					// so null selects every row; unlike findAll, the result is left in database
					// order.
					cursor = database.query("territories", allColumnsV4, statusSelection, null, null, null, null);
				}
				else if (database.getVersion()==5){
						cursor = database.query("territories", allColumnsV5,statusSelection, null, null, null, null);
				}
				else{
					  cursor = database.query("territories", allColumns, statusSelection, null, null, null, null);
				}

		Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
		
		//get items
		List<TerritoryItem> territories = cursorToList(cursor);
		cursor.close();
				
		return territories;
		
		
		
	}

	//turns cursor rows into a list of items
	private List<TerritoryItem> cursorToList(Cursor cursor) {
		List<TerritoryItem> territories = new ArrayList<TerritoryItem>();
				        
       
       
        // A fresh cursor sits before the first row, so moveToNext visits each row once; columns
        // are looked up by name, so the order of the projection array does not matter.
        if (cursor.getCount() > 0) {
			
		
    	  while (cursor.moveToNext()) {
    		  
    		  TerritoryItem territory = new TerritoryItem();
  			territory.setId(cursor.getLong(cursor.getColumnIndex("territoryId")));
  			territory.setTerritoryNumber(cursor.getString(cursor
  					.getColumnIndex("territoryNumber")));
  			territory.setStatus(cursor.getString(cursor
  					.getColumnIndex("status")));
  			territory.set_last_checkin_date(cursor.getString(cursor
  					.getColumnIndex("lastCheckInDate")));
  			territory.setLast_checkout_date(cursor.getString(cursor
  					.getColumnIndex("lastCheckOutDate")));
  			territory.setWhoHasIt(cursor.getString(cursor
  					.getColumnIndex("whoHasIt")));
  			territory.setCampaignDone(cursor.getString(cursor
  					.getColumnIndex("campdone")));
  			territory.setImage(cursor.getString(cursor
  					.getColumnIndex("image")));
  			
  			territory.setConvenCampDone(cursor.getString(cursor
					.getColumnIndex("conventionCamp")));
  			territory.setWebCampDone(cursor.getString(cursor
					.getColumnIndex("websiteCamp")));
  			territory.setOverdue(cursor.getString(cursor.getColumnIndex("overdue")));
  			territory.setNeedwork(cursor.getString(cursor.getColumnIndex("needwork")));
  			territories.add(territory);
    		  
    		  
    		 			
		} 
}       
		
		return territories;
	}
	
	

//Update checkedin territory	
	
	public void updateTerritory(TerritoryItem territory){
			
		ContentValues newTerritory = new ContentValues();
	
		newTerritory.put("lastCheckInDate",territory.get_last_checkin_date());
		
		newTerritory.put("lastCheckOutDate",territory.getLast_checkout_date());
		
		newTerritory.put("whoHasIt",territory.getWhoHasIt());
		
		newTerritory.put("needwork",territory.getNeedwork());
		
		newTerritory.put("overdue",territory.getOverdue());
		
		newTerritory.put("conventionCamp", territory.getConvenCampDone());
		
		newTerritory.put("websiteCamp", territory.getWebCampDone());
		
		newTerritory.put("campdone", territory.getCampaignDone());
		
		newTerritory.put("image", territory.getImage());
		
		newTerritory.put("status", territory.getStatus());
		
		String number= territory.getTerritoryNumber();
		
		// Rows are matched by territoryNumber rather than territoryId, so every row sharing that
		// number receives these values; the number itself is never changed here.
		database.update("territories", newTerritory,"territoryNumber" + "= ? ", new String[]{number});
		  //call back to main activity
		
		if (listener!=null)
		listener.onTerritoryItemUpdated(territory);
	}
	
	
	//Function to remove single territory
		public boolean remove(TerritoryItem territory) {
			// The id is concatenated into the WHERE clause; true is returned only when exactly one
			// row was deleted, and the listener is notified whatever the count.
			String id_where = "territoryId" + "=" + territory.getId();
			int rows_deleted = database.delete("territories", id_where, null);
			
			if (listener!=null) {
				listener.onTerritoryItemDeleted(territory);
			}

			return rows_deleted == 1;
		}

		public void update(String tableName, ContentValues values, String selection, String[] selectionArgs, TerritoryItem territory){
			// Passes the arguments straight to SQLiteDatabase.update and, unlike updateTerritory,
			// notifies no listener.
			database.update(tableName, values, selection, selectionArgs);
		
		}
		
		 
}

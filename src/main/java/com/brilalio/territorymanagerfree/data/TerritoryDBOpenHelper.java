/*
 * Opens territories.db at version 5. A fresh install gets the full twelve-column territories table
 * from TABLE_CREATE. An older database is brought up to the same shape in onUpgrade, which ignores
 * the version numbers and checks each added column in turn, running an ALTER TABLE only for those
 * that are missing. This lets a database from any earlier version, or one only partly upgraded,
 * end with the same four extra columns. Adding a column means raising DATABASE_VERSION, extending
 * TABLE_CREATE and adding a matching check to onUpgrade.
 */
package com.brilalio.territorymanagerfree.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class TerritoryDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs at the next
	 * open.
	 */
	public static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "territories.db";
	public static final String TABLE_TERR = "territories";
	public static final String COLUMN_ID = "territoryId";
	public static final String COLUMN_TERNUMBER = "territoryNumber";
	public static final String COLUMN_WHOHASIT = "whoHasIt";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_LAST_CHECKIN_DATE = "lastCheckInDate";
	public static final String COLUMN_LAST_CHECKOUT_DATE = "lastCheckOutDate";
	public static final String COLUMN_OVERDUE = "overdue";
	public static final String COLUMN_NEED_WORK = "needwork";
	public static final String COLUMN_CAMPAIGN_DONE = "campdone";
	public static final String COLUMN_TER_IMAGE = "image";
	public static final String COLUMN_CONVENTION_CAMPAIGN = "conventionCamp";
	public static final String COLUMN_WEBSITE_CAMPAIGN = "websiteCamp";

	private static final String LOGTAG = "Territory";
	/**
	 * Unlike the ALTER statements below, the create statement sets no defaults, so on a fresh
	 * install these columns hold null unless a value is inserted.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_TERR
			+ " ("
			+ COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TERNUMBER
			+ " TEXT, "
			+ COLUMN_WHOHASIT
			+ " TEXT, "
			+ COLUMN_STATUS
			+ " TEXT, "
			+ COLUMN_LAST_CHECKIN_DATE
			+ " TEXT, "
			+ COLUMN_LAST_CHECKOUT_DATE + " TEXT, " + COLUMN_OVERDUE + " TEXT, "
			+ COLUMN_NEED_WORK + " TEXT, " + COLUMN_CAMPAIGN_DONE + " TEXT, "
			+ COLUMN_TER_IMAGE + " TEXT, " + COLUMN_CONVENTION_CAMPAIGN
			+ " TEXT, " + COLUMN_WEBSITE_CAMPAIGN + " TEXT )";

	/**
	 * Rows that already exist when a column is added get the default no in that column.
	 */
	private static final String ADD_CAMPAIGN_COLUMN = "ALTER TABLE "
			+ TABLE_TERR + " ADD COLUMN " + COLUMN_CAMPAIGN_DONE
			+ " TEXT DEFAULT no";
	private static final String ADD_IMAGE_COLUMN = "ALTER TABLE " + TABLE_TERR
			+ " ADD COLUMN " + COLUMN_TER_IMAGE + " TEXT DEFAULT no";
	private static final String ADD_CONVENTION_CAMP = "ALTER TABLE "
			+ TABLE_TERR + " ADD COLUMN " + COLUMN_CONVENTION_CAMPAIGN
			+ " TEXT DEFAULT no";
	private static final String ADD_WEB_CAMP = " ALTER TABLE " + TABLE_TERR
			+ " ADD COLUMN " + COLUMN_WEBSITE_CAMPAIGN + " TEXT DEFAULT no";

	public TerritoryDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TerritoryDBOpenHelper.TABLE_CREATE);
		Log.i(TerritoryDBOpenHelper.LOGTAG, "Table has been created");

	}

	// Always inspects the territories table, whatever tableName says.
	public boolean columnDoesntExists(SQLiteDatabase db, String tableName,
			String columnToCheck) {
		Cursor cursor;
		boolean missing = false;
		try {
			// LIMIT 0,1 fetches at most one row, but the cursor still reports every column name
			// even on an empty table, so getColumnIndex can find the column.
			cursor = db.rawQuery("SELECT * FROM " + TABLE_TERR + " LIMIT 0,1",
					null);
			if (cursor.getColumnIndex(columnToCheck) != -1) {
				Log.i("CHECKFORCOLUMN", "Returned False");
				cursor.close();
			} else {
				Log.i("CHECKFORCOLUMN", "Returned True");
				cursor.close();
				missing = true;
			}
		} catch (Exception e) {
			// On any query failure the method returns false, which onUpgrade treats as present, so
			// that column's ALTER is skipped.
			Log.i("CHECKFORCOLUMN", e.getMessage());
			Crashlytics.logException(e);
		}
		return missing;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
		Log.i("DBOPENHELP", "onUPgrade called");
		// Each check runs against the table as altered by the steps before it, so the order of
		// these four blocks does not matter and running them again adds nothing twice.
		boolean campDoneMissing = columnDoesntExists(db, "territories",
				COLUMN_CAMPAIGN_DONE);
		if (campDoneMissing) {
			Log.i("TDBOPEN", "upgrading");
			db.execSQL(ADD_CAMPAIGN_COLUMN);
		}

		boolean imageMissing = columnDoesntExists(db, "territories", COLUMN_TER_IMAGE);
		if (imageMissing) {
			Log.i("TDBOPEN", "upgrading to 4");
			db.execSQL(ADD_IMAGE_COLUMN);
		}

		boolean convenCampMissing = columnDoesntExists(db, TABLE_TERR,
				COLUMN_CONVENTION_CAMPAIGN);
		if (convenCampMissing) {
			db.execSQL(ADD_CONVENTION_CAMP);
		}

		boolean webCampMissing = columnDoesntExists(db, TABLE_TERR,
				COLUMN_WEBSITE_CAMPAIGN);
		if (webCampMissing) {
			db.execSQL(ADD_WEB_CAMP);
		}
	}

}

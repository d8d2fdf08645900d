/*
 * Creates campaign.db with a single campaign table of name, worked count, remaining count and
 * percent done. Version 1 is the only version, and onUpgrade drops the table and rebuilds it, so
 * any upgrade loses every stored campaign.
 */
package com.brilalio.territorymanagerfree.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CampaignDBOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "campaign.db";
	private static final String LOGTAG = "Campaign";
	public static final String TABLE_CAMPAIGN = "campaign";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TERSLEFT = "tersleft";
	public static final String COLUMN_TERSWORKED = "tersworked";
	public static final String COLUMN_PERCENT_DONE = "percentdone";

	/**
	 * The table has no primary key or unique constraint, so two rows may share a name;
	 * CampaignDataSource deletes rows by name.
	 */
	private static final String TABLE_CAMPAIGN_CREATE = "CREATE TABLE "
			+ TABLE_CAMPAIGN 
			+ " ("
			+ COLUMN_NAME 
			+ " TEXT, "
			+ COLUMN_TERSWORKED 
			+ " INTEGER, "
			+ COLUMN_TERSLEFT
			+ " INTEGER, "
			+ COLUMN_PERCENT_DONE
			+ " INTEGER" 
			+ " )";


	public CampaignDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CampaignDBOpenHelper.TABLE_CAMPAIGN_CREATE);
		Log.i(CampaignDBOpenHelper.LOGTAG, "Table Created");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGN);
		onCreate(db);
	}
}

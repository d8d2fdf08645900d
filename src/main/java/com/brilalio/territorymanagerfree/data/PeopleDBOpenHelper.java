package com.brilalio.territorymanagerfree.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the people table that PersonDataSource reads and writes.
 */
public class PeopleDBOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "people.db";

	private static final String TABLE_CREATE = "CREATE TABLE people ("
			+ "peopleId INTEGER PRIMARY KEY AUTOINCREMENT, firstname TEXT, lastname TEXT)";

	public PeopleDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS people");
		onCreate(db);
	}
}

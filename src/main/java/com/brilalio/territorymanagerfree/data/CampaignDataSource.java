/*
 * Reads and writes campaigns, splitting each one between the campaign table and the app's shared
 * preferences. The name and counts go to the table, while the done and not-done territory sets and
 * the finished flag live under fixed preference keys. open must be called before create, the
 * finders, remove or update, because the database field stays null until then. Every campaign read
 * back shares the same preference values.
 */
package com.brilalio.territorymanagerfree.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CampaignDataSource {
	SQLiteDatabase database;
	SQLiteOpenHelper dbhelper;
	SharedPreferences prefs;

	private static final String[] allColumns = { CampaignDBOpenHelper.COLUMN_NAME,
		CampaignDBOpenHelper.COLUMN_TERSWORKED,
		CampaignDBOpenHelper.COLUMN_TERSLEFT, CampaignDBOpenHelper.COLUMN_PERCENT_DONE };

		public CampaignDataSource(Context context) {
			dbhelper = new CampaignDBOpenHelper(context);
			// This preferences file also holds the "memorialcampaignstatus" flag that cursorToList
			// reads for every campaign.
			prefs = context.getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
		}
		
		public void open() {
			database = dbhelper.getWritableDatabase();
		}
		
		public void close() {
			dbhelper.close();
		}
		
		public Campaign create(Campaign camp) {
			ContentValues values = new ContentValues();
			values.put(CampaignDBOpenHelper.COLUMN_NAME, camp.getName());
			values.put(CampaignDBOpenHelper.COLUMN_TERSWORKED, camp.getTersDone());
			values.put(CampaignDBOpenHelper.COLUMN_TERSLEFT, camp.getTersLeft());
			values.put(CampaignDBOpenHelper.COLUMN_PERCENT_DONE, camp.getPercentDone());
			// The sets are stored under fixed keys, not per campaign, so each create overwrites
			// the sets saved by the previous one. The finished flag is never written here.
			prefs.edit().putStringSet("campdoneset", camp.getDoneTers()).commit();
			prefs.edit().putStringSet("campnotdoneset", camp.getNotDoneTers()).commit();
			
			// The insert result is ignored, and the same object is returned unchanged.
			database.insert(CampaignDBOpenHelper.TABLE_CAMPAIGN, null, values);
			return camp;
		}
		public List<Campaign> findAll() {
			Cursor cursor = database.query(CampaignDBOpenHelper.TABLE_CAMPAIGN, allColumns,
					null, null, null, null, null);
			List<Campaign> camps = cursorToList(cursor);
			cursor.close();
			return camps;
		}
		
		/**
		 * The selection is raw SQL with no bound arguments, for example "name='Spring'"; orderBy
		 * takes a clause such as "percentdone DESC"; null for either means all rows or no
		 * ordering.
		 */
		public List<Campaign> findFiltered(String selection, String orderBy) {
			Cursor cursor = database.query(CampaignDBOpenHelper.TABLE_CAMPAIGN,
					allColumns, selection, null, null, null, orderBy);
			List<Campaign> camps = cursorToList(cursor);
			cursor.close();
			return camps;
		}
		
		private List<Campaign> cursorToList(Cursor cursor) {
			List<Campaign> camps = new ArrayList<Campaign>();
			// A new cursor sits before its first row, so moveToNext both starts and ends the walk;
			// an empty result returns an empty list.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Campaign camp = new Campaign();
					camp.setName(cursor.getString(cursor.getColumnIndex(CampaignDBOpenHelper.COLUMN_NAME)));
					camp.setTersLeft(cursor.getInt(cursor.getColumnIndex(CampaignDBOpenHelper.COLUMN_TERSLEFT)));
					camp.setTersDone(cursor.getInt(cursor.getColumnIndex(CampaignDBOpenHelper.COLUMN_TERSWORKED)));
					camp.setPercentDone(cursor.getInt(cursor.getColumnIndex(CampaignDBOpenHelper.COLUMN_PERCENT_DONE)));
					// These three preference values are the same for every row, so all campaigns
					// in the list carry an identical finished flag and identical sets. The sets
					// are null when create has never run.
					boolean curStatus = prefs.getBoolean("memorialcampaignstatus", false);
					Set<String> done = prefs.getStringSet("campdoneset", null);
					Set<String> notDone = prefs.getStringSet("campnotdoneset", null);
					camp.setFinishedCampaign(curStatus);
					camp.setDoneTers(done);
					camp.setNotDoneTers(notDone);
					camps.add(camp);
				}
			}
			return camps;
		}
		
		public boolean remove(Campaign camp) {
			// a null name matches no row
			if (camp.getName() == null) {
				return false;
			}
			String where = CampaignDBOpenHelper.COLUMN_NAME + "=?";
			int result = database.delete(CampaignDBOpenHelper.TABLE_CAMPAIGN, where, new String[] { camp.getName() });
			// True only when exactly one row is deleted; if two rows share the name, both are
			// removed and the result is false.
			return result == 1;
		}
			
		/**
		 * Passes straight through to SQLiteDatabase.update on whatever table and where clause the
		 * caller supplies.
		 */
		public void update(String table, ContentValues values, String where, String[] whereArgs, Campaign camp) {
			database.update(table, values, where, whereArgs);
		}


}

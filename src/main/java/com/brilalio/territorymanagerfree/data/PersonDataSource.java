/*
 * Reads and writes rows of the people table in the database opened by PeopleDBOpenHelper. open
 * must be called first to obtain the writable database, and close releases it through the helper.
 * Rows map to Person objects with an id, first name and last name. create stores the generated row
 * id back on the Person, and remove deletes by that id.
 */
package com.brilalio.territorymanagerfree.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonDataSource {

	SQLiteDatabase database;
	SQLiteOpenHelper dbhelper;

	private static final String[] allColumns = { "peopleId",
			"firstname",
			"lastname" };

	public PersonDataSource(Context context) {
		dbhelper = new PeopleDBOpenHelper(context);
	}

	public void open() {
		database = dbhelper.getWritableDatabase();
	}

	public void close() {
		dbhelper.close();
	}

	public Person create(Person person) {
		ContentValues values = new ContentValues();
		values.put("firstname", person.getFirstName());
		values.put("lastname", person.getLastName());
		long insertId = database.insert("people", null,
				values);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the person with
		// id -1.
		person.setId(insertId);
		return person;
	}

	public List<Person> findAll() {
		Cursor cursor = database.query("people",
				allColumns, null, null, null, null, null);
		List<Person> people = cursorToList(cursor);
		cursor.close();
		return people;
	}

	public List<Person> findFiltered(String selection, String orderBy) {
		Cursor cursor = database.query("people",
				allColumns, selection, null, null, null, orderBy);
		List<Person> people = cursorToList(cursor);
		cursor.close();
		return people;
	}

	private List<Person> cursorToList(Cursor cursor) {
		List<Person> people = new ArrayList<Person>();
		if (cursor.getCount() > 0) {
			// The cursor starts before the first row, so this loop visits each row once; an empty
			// result gives an empty list.
			while (cursor.moveToNext()) {
				Person person = new Person();
				person.setId(cursor.getLong(cursor
						.getColumnIndex("peopleId")));
				person.setFirstName(cursor
						.getString(cursor
								.getColumnIndex("firstname")));
				person.setLastName(cursor
						.getString(cursor
								.getColumnIndex("lastname")));
				people.add(person);
			}

		}
		return people;
	}

	public boolean remove(Person person) {
		// The id is written straight into the clause, for example "peopleId=7"; a successful
		// remove needs exactly one matching row.
		String where = "peopleId" + "=" + person.getId();
		int result = database.delete("people", where,
				null);
		return result == 1;
	}
	
	/**
	 * Runs the given statement as is; it may be any SQL that returns no rows.
	 */
	public void update(String sqlLine) {
		database.execSQL(sqlLine);
	}

}

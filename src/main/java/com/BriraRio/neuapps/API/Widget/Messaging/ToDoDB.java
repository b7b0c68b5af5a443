/*
 * Stores account rows of id, name and password in a local SQLite table through SQLiteOpenHelper.
 * The helper creates the table on first open and recreates it when the version changes. The select
 * methods return open cursors that the caller must close. insert, delete and update each open a
 * writable database, and only insert closes it afterwards.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToDoDB extends SQLiteOpenHelper {
	// The index (key) column name for use in where clauses.
	public static final String FIELD_id = "_id";
	// The name of each further column in the database.
	public static final String FIELD_name = "_name";
	public static final String FIELD_password = "_password";
	// The database name.
	private static final String DATABASE_NAME = "neusoftAccount_db";
	// The database version.
	private static final int DATABASE_VERSION = 1;
	// The name of the table.
	private static final String TABLE_NAME = "neusoftaccount_table";

	public ToDoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create the table.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id
				+ " text primary key , " + " " + FIELD_name + " text," + " "
				+ FIELD_password + " text" + ")";
		// _id is a text primary key, so a second row with an existing id cannot be inserted.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table before recreating it loses every stored row whenever DATABASE_VERSION
		// rises.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Null columns and selection return every column of every row.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public Cursor selectById(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is bound as a parameter rather than joined into the SQL text.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_id + " = ?",
				new String[] { id }, null, null, null);
		return cursor;
	}

	public long insert(String id, String name, String password) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_id, id);
		cv.put(FIELD_name, name);
		cv.put(FIELD_password, password);
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate _id.
		long row = db.insert(TABLE_NAME, null, cv);
		db.close();
		return row;
	}

	public void delete(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "_id = ?";
		String[] whereValue = { id };
		// An id with no matching row deletes nothing.
		db.delete(TABLE_NAME, where, whereValue);
	}

	public void update(int id, String name, String password) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		// The int key is turned into text to match the text _id column, so update(5, ...) changes
		// the row whose _id is "5". With no match, nothing changes.
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_name, name);
		cv.put(FIELD_password, password);
		db.update(TABLE_NAME, cv, where, whereValue);
	}

}

/*
 * Stores tag/value text pairs in a single SQLite table, which SQLiteOpenHelper creates the first
 * time a readable or writable database is requested. Each method opens the database itself, so
 * callers need nothing beyond the constructor. Rows are keyed by an autoincrement id, but most
 * reads and writes go by tag. Because insert never checks for an existing tag, one tag can occupy
 * several rows; the tag-based update and delete then change all of them, while readParam returns
 * only the first.
 */
package com.daldelin.ypos.usdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelin.ypos.usdk.log.Z32Log;

public class ParamsDatabase extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "paramsodo.db";
	private static final String TABLE_NAME = "param_table";

	public static final String PARAM_ID = "param_id";
	public static final String PARAM_TAG = "param_tag";
	public static final String PARAM_VALUE = "param_value";

	public static final String TAG_LOG = "DBPARAM";
	
	public ParamsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String SQL = "CREATE TABLE " + TABLE_NAME + " ( "
				+ PARAM_ID + " INTEGER primary key autoincrement, "
				+ PARAM_TAG + " text, "
				+ PARAM_VALUE + " text" + ");";
		
		db.execSQL(SQL);
		
		Z32Log.i(TAG_LOG, TABLE_NAME + " database create");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change throws away every stored pair, then onCreate rebuilds the table
		// empty.
		final String SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
		db.execSQL(SQL);
		
		onCreate(db);
	}

	/**
	 * Returns every row and column unfiltered; the caller owns the cursor and must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		return db.query(TABLE_NAME, null, null, null, null, null, null);
	}
	
	public long insert(String tagName, String Value) {

		Z32Log.d(TAG_LOG, "insert");

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(PARAM_TAG, tagName);
		cv.put(PARAM_VALUE, Value);

		// Returns the new row id, or -1 if SQLite rejects the row.
		return db.insert(TABLE_NAME, null, cv);
	}
	
	public int delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = PARAM_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };

		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	public int deleteTag(String tagname) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = PARAM_TAG + " = ?";
		String[] whereValue = {tagname};

		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	public int update(int id, String tagname, String value) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = PARAM_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(PARAM_TAG, tagname);
		cv.put(PARAM_VALUE, value);

		return db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * Changes only the value of every row with this tag and returns how many changed; a missing
	 * tag gives 0 and no row is added.
	 */
	public int update(String tagname, String value) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = PARAM_TAG + " = ?";
		String[] whereValue = {tagname};

		ContentValues cv = new ContentValues();
		cv.put(PARAM_VALUE, value);

		return db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	public String readParam(String tagname){
		
		Z32Log.d(TAG_LOG, "database readParam 1");
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where +"+PARAM_TAG+"=?", new String[]{tagname});
		
		String value = null;
		
		Z32Log.d(TAG_LOG, "database readParam 2");
		
		if (cursor.getColumnCount() != 0){
			Z32Log.d(TAG_LOG, "database readParam 3");
			// With no matching row moveToFirst fails and null is returned; with two rows sharing a
			// tag, only the first one the query yields is read.
			if(cursor.moveToFirst()){
				Z32Log.v(TAG_LOG, "database readParam 3");
				int columnIndex = cursor.getColumnIndex(PARAM_VALUE);
				value = cursor.getString(columnIndex);
			}
		}
		cursor.close();
		
		return value;
	}
}

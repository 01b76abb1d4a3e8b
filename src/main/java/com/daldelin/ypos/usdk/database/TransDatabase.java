/*
 * Keeps one row per transaction in a SQLite table, storing number, batch, date, time, amount and
 * an extra value column, all as text. SQLiteOpenHelper creates the table on first access, and each
 * method opens the database itself. Reads come in three forms: one column of the first match
 * (readParam), one column of every match (getRecord), or ConsumeResult objects built from number,
 * batch, date, time and amount (getConsumeRecords). Column names passed by callers are pasted into
 * the SQL text, so they must be the COL_ constants; only the compared values are bound as
 * parameters.
 */
package com.daldelin.ypos.usdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.status.ConsumeResult;

import java.util.ArrayList;
import java.util.List;

public class TransDatabase extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "trans.db";
	private static final String TABLE_NAME = "trans_table";

	public static final String COL_ID = "trans_id";
	public static final String COL_TRANSNO = "trans_no";
	public static final String COL_BATCHNO = "trans_batch";
	public static final String COL_TRANSDATE = "trans_date";
	public static final String COL_TRANSTIME = "trans_time";	
	public static final String COL_TRANSAMT = "trans_amt";
	public static final String COL_TRANSVALUE = "trans_value";

	public static final String TAG_LOG = "DBTRANS";
	
	public TransDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String SQL = "CREATE TABLE " + TABLE_NAME + " ( "
				+ COL_ID + " INTEGER primary key autoincrement, "
				+ COL_TRANSNO + " text, "
				+ COL_BATCHNO + " text, "
				+ COL_TRANSDATE + " text, "
				+ COL_TRANSTIME + " text, "
				+ COL_TRANSAMT + " text, "
				+ COL_TRANSVALUE + " text" + ");";
		
		db.execSQL(SQL);
		
		Z32Log.i(TAG_LOG, TABLE_NAME + " database create");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored transaction before the table is recreated.
		final String SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
		db.execSQL(SQL);
		
		onCreate(db);
	}

	/**
	 * The caller gets a cursor over all rows and must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		return db.query(TABLE_NAME, null, null, null, null, null, null);
	}
	
	public long insert(String transNO, String transBatch, String transDate, String transTime, String transAMT, String transValue) {

		Z32Log.v(TAG_LOG, "insert");

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(COL_TRANSNO, transNO);
		cv.put(COL_BATCHNO, transBatch);
		cv.put(COL_TRANSDATE, transDate);		
		cv.put(COL_TRANSTIME, transTime);
		cv.put(COL_TRANSAMT, transAMT);
		cv.put(COL_TRANSVALUE, transValue);

		// Returns the new row id, or -1 on failure.
		return db.insert(TABLE_NAME, null, cv);
	}
	
	public int delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = COL_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };

		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	/**
	 * Deletes every row whose colName equals value and returns the number removed.
	 */
	public int deleteTag(String colName, String value) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = colName + " = ?";
		String[] whereValue = {value};

		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	/**
	 * A null where clause makes SQLite delete every row; the count of removed rows is returned.
	 */
	public int deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		return db.delete(TABLE_NAME, null, null);
	}
	
	public int update(int id, String colName, String value) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = COL_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(colName, value);

		return db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * Sets colName to colValue on every row where whereTag equals whereValue; for example,
	 * update(COL_TRANSVALUE, "x", COL_TRANSNO, "12") changes all rows numbered 12.
	 */
	public int update(String colName, String colValue, String whereTag, String whereValue) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = whereTag + " = ?";
		String[] whereValues = { whereValue };

		ContentValues cv = new ContentValues();
		cv.put(colName, colValue);

		return db.update(TABLE_NAME, cv, where, whereValues);
	}
	
	public String readParam(String colName, String whereTag, String whereValue){
		
		String value = null;
		
		Z32Log.v(TAG_LOG, "database readParam 1");
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Only colName is selected, so the cursor holds that single column and
		// getColumnIndex(colName) finds it at index 0.
		Cursor cursor = db.rawQuery("select " + colName + " from "+TABLE_NAME+" where +"+whereTag+"=?", new String[]{whereValue});
		
		Z32Log.v(TAG_LOG, "database readParam 2");
		
		if (cursor.getColumnCount() != 0){
			Z32Log.v(TAG_LOG, "database readParam 3");
			// No match leaves value null, and several matches yield only the first.
			if(cursor.moveToFirst()){
				Z32Log.v(TAG_LOG, "database readParam 3");
				value = cursor.getString(cursor.getColumnIndex(colName));
			}
		}
		cursor.close();
		
		return value;
	}
	
	public List<String> getRecord(String colName, String whereTag, String whereValue){
		
		Z32Log.v(TAG_LOG, "database getRecord 1");
		
		List<String> lstRecords = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cur = db.rawQuery("select " + colName + " from "+TABLE_NAME+" where +"+whereTag+"=?", new String[]{whereValue});
		
		Z32Log.v(TAG_LOG, "database getRecord 2");
		
		// The result is a list, empty when nothing matches; null comes back only if the cursor
		// reports no columns.
		if (cur.getColumnCount() != 0){
			int colIndex = cur.getColumnIndex(colName);
			while(cur.moveToNext()){
				String value = cur.getString(colIndex);
				lstRecords.add(value);
			}
			
			Z32Log.v(TAG_LOG, "database getRecord 3");
			cur.close();
			return lstRecords;
		}
		cur.close();
		
		return null;
	}
	
	public List<ConsumeResult> getConsumeRecords(String whereTag, String whereValue){
		
		Z32Log.v(TAG_LOG, "database getConsumeRecords 1");
		
		List<ConsumeResult> lstRecords = new ArrayList<ConsumeResult>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sql = "select * from " + TABLE_NAME;
		// A null or empty whereTag selects every row; otherwise rows are filtered on whereTag.
		if(whereTag != null && !whereTag.isEmpty())
			sql = sql + " where +" + whereTag + "=?";
		
		String[] selectArgs = {};
		if(whereTag != null && !whereTag.isEmpty() && whereValue!=null && !whereValue.isEmpty())
			selectArgs = new String[]{whereValue};
		
		Cursor cur = db.rawQuery(sql, selectArgs);
		
		Z32Log.v(TAG_LOG, "database getConsumeRecords 2");
		
		if (cur.getColumnCount() != 0){

			while(cur.moveToNext()){
				String transno = cur.getString(cur.getColumnIndex(TransDatabase.COL_TRANSNO));	
				String transbatch = cur.getString(cur.getColumnIndex(TransDatabase.COL_BATCHNO));
				String date = cur.getString(cur.getColumnIndex(TransDatabase.COL_TRANSDATE));
				String time = cur.getString(cur.getColumnIndex(TransDatabase.COL_TRANSTIME));
				String strAmt = cur.getString(cur.getColumnIndex(TransDatabase.COL_TRANSAMT));
				
				// The id and trans_value columns are not carried into ConsumeResult.
				ConsumeResult consumeResult = new ConsumeResult(transno, transbatch, date, time, strAmt);
				
				lstRecords.add(consumeResult);
			}
			
			Z32Log.v(TAG_LOG, "database getConsumeRecords 3");
			cur.close();
			return lstRecords;
		}
		cur.close();
		
		return null;
	}
}

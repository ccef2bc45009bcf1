/*
 * Creates and versions the SQLite file behind CallerDao, defining caller_info with a generated id
 * key and a unique contact_id. Any version change drops the table and rebuilds it, so all stored
 * rows are lost.
 */
package com.evlevio.vfscallertrial.caller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class CallerDbHelper extends SQLiteOpenHelper 
{
	final private CallerDao dao;
	/**
	 * Raising this value makes the next open run onUpgrade.
	 */
	private static final int db_version = 1;
	private static final String db_name = "vfscaller_db.db";
	CallerDbHelper(CallerDao dao,Context context)
	{
		
		    super(context, db_name, null,db_version);
		    this.dao = dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL("CREATE TABLE caller_info"
				+ "( id INTEGER PRIMARY KEY, "
				+ "contact_id LONG UNIQUE, "
				+ "phone_number TEXT, "
				+ "name TEXT, image_path TEXT, mtype TEXT,"+
				"dmode TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w("Example",
                "Upgrading database, this will drop tables and recreate.");
        db.execSQL("DROP TABLE IF EXISTS caller_info");
        onCreate(db);
	}
}

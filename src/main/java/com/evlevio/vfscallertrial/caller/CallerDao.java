/*
 * Stores and reads caller entries in the caller_info table of a local SQLite database. The
 * constructor opens the database through CallerDbHelper and precompiles one insert statement that
 * insert() rebinds on each call. Updates and deletes match rows by phone number, and lookups match
 * by contact id. close() releases both the statement and the database, so it must come last.
 */
package com.evlevio.vfscallertrial.caller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallerDao {
	
	public CallerDao(Context context) 
	{
		this.context = context;
		// getWritableDatabase creates the table the first time the database is opened.
		CallerDbHelper openHelper = new CallerDbHelper(this,this.context);
		this.database = openHelper.getWritableDatabase();
		this.insertStatement = this.database
				.compileStatement("insert into caller_info(contact_id,phone_number,name,image_path,mtype,dmode) values "
						+ "(?,?,?,?,?,?)");
	}
	private SQLiteDatabase database;
	private SQLiteStatement insertStatement;
	private Context context;
	
	/**
	 * Binds the six values in column order and returns the new row id. Each string getter must
	 * return non-null, since every value is trimmed first; contact_id is UNIQUE, so a repeated id
	 * is refused.
	 */
	public long insert(ContactInfo callerInfo)
	{
		this.insertStatement.bindLong(1,callerInfo.getContactId());
		String phoneNo = callerInfo.getPhoneNumber().trim();
		this.insertStatement.bindString(2,phoneNo);
		String name = callerInfo.getName().trim();
		this.insertStatement.bindString(3,name);
		String mediaUrl = callerInfo.getImagePath().trim();
		this.insertStatement.bindString(4,mediaUrl);
		String mtype = callerInfo.getMtype().trim();
		this.insertStatement.bindString(5,mtype);
		String dmode = callerInfo.getDmode().trim();
		this.insertStatement.bindString(6,dmode);
		Log.v("db insert",phoneNo+name+mediaUrl+mtype+dmode);
		return this.insertStatement.executeInsert();
	}
	/**
	 * Runs one DELETE per number and returns 1 however many rows matched; an empty array deletes
	 * nothing.
	 */
	public int deleteByPhoneNumbers(String[] phoneNumbers){
		
		for (int i=0 ; i < phoneNumbers.length ; i++) {
			this.database.execSQL("DELETE FROM caller_info WHERE phone_number = ?",
					new Object[] { String.valueOf(phoneNumbers[i]) });
		}
		return 1; 
	}

	/**
	 * Column indexes in the loop follow the projection order, not the table's; an empty table
	 * gives an empty list.
	 */
	public List getAll()
	{
		List callerInfoList = new ArrayList();
		Cursor cursor = this.database.query("caller_info", new String[] { "name","phone_number","image_path","contact_id","mtype","dmode"},
				null, null, null, null, "name asc");
		if (cursor.moveToFirst()) {
			do {
				ContactInfo callerInfo = new ContactInfo();
		        callerInfo.setName(cursor.getString(0));
		        callerInfo.setPhoneNumber(cursor.getString(1));
		        callerInfo.setImagePath(cursor.getString(2));
		        callerInfo.setContactId(cursor.getLong(3));
		        callerInfo.setMtype(cursor.getString(4));
		        callerInfo.setDmode(cursor.getString(5));
		        callerInfoList.add(callerInfo);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return callerInfoList;
	}
	
	/**
	 * contactId must parse as a long or Long.parseLong throws. With no matching row the result is
	 * still not null, but its fields are null and its contact id is 0.
	 */
	public ContactInfo findByContactId(String contactId)
	{
		ContactInfo result = null;
		ContactInfo callerInfo = new ContactInfo();
		String name=null,media_path=null,mtype=null,dmode=null;
		Log.v("selectNameContactId", contactId);
		Cursor cursor = this.database.query("caller_info", new String[] { "name","image_path","mtype","dmode"}, "contact_id = "+Long.parseLong(contactId), null,null,null, "name asc");
		if (cursor.moveToFirst()) {
		        name = cursor.getString(0);
		        callerInfo.setName(name);
		        media_path = cursor.getString(1);
		        callerInfo.setImagePath(media_path);
		        mtype = cursor.getString(2);
		        callerInfo.setMtype(mtype);
		        dmode = cursor.getString(3);
		        callerInfo.setDmode(dmode);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			result = callerInfo;
		}
		Log.v("selectNameContactid",name+media_path+mtype+dmode);
		
		return result;
		
	}
	
	/**
	 * Updates every row with the same phone number; String.valueOf stores a null path as the text
	 * "null".
	 */
	public int updateImagePath(ContactInfo callerInfo)
	{
		this.database.execSQL("UPDATE caller_info SET image_path = ?"
				+" WHERE phone_number = ?",
				new Object[] { String.valueOf(callerInfo.getImagePath()), String.valueOf(callerInfo.getPhoneNumber()) });
		return 1;
	}

	/**
	 * Same matching and null handling as updateImagePath, applied to dmode.
	 */
	public int updateDmode(ContactInfo callerInfo)
	{
		this.database.execSQL("UPDATE caller_info SET dmode = ?"
				+" WHERE phone_number = ?",
				new Object[] { String.valueOf(callerInfo.getDmode()), String.valueOf(callerInfo.getPhoneNumber()) });
		return 1;
	}
	
		
	/**
	 * Once closed, the database reports not open, so repeat calls do nothing.
	 */
	public void close()
	{
		if(database.isOpen()) {
			insertStatement.close();
			database.close();
			}
	}

}

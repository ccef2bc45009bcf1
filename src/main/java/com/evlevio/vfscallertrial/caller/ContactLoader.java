package com.evlevio.vfscallertrial.caller;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactLoader
{
	public Intent createPickIntent() 
	{
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    return contactIntent;
	}
	
	public ContactInfo loadContact(ContentResolver resolver,Uri lookupUri)
	{
		Cursor cursor;
		long contactId = 0xffff;
		ContactInfo contactinfo = new ContactInfo();
		// Reads the id and display name of the picked contact. If no row matches, the contact is
		// returned without a name or number, so no other contact's number is taken.
		cursor =  resolver.query(lookupUri, new String[]{ContactsContract.Contacts._ID , ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if(cursor.moveToFirst()){
				contactId = cursor.getLong(0);
				contactinfo.setContactId(contactId);
				contactinfo.setName(cursor.getString(1));
		}
		else {
			cursor.close();
			return contactinfo;
		}
		cursor.close();
		// Sorting IS_SUPER_PRIMARY descending puts the default number first, so only the first row
		// is read.
		cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + "="+contactId, null, Phone.IS_SUPER_PRIMARY+" DESC");
		if(cursor.moveToFirst()) {
			contactinfo.setPhoneNumber(cursor.getString(0));
		}
		cursor.close();
		return contactinfo;
	}
	
}

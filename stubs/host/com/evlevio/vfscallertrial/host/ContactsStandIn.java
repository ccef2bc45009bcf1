/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the device
 * supplies and Robolectric does not. Compiled for the tests and the start only, not into the app.
 * It keeps contacts in memory, filled by the caller with add(), and answers the queries the app
 * makes: PhoneLookup by number, Contacts by id, Phone by CONTACT_ID, and a contact's photo.
 */
package com.evlevio.vfscallertrial.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

	static class Contact {
		long id;
		String name;
		String number;
		byte[] photo;
	}

	private static final List<Contact> contacts = new ArrayList<>();

	/** Adds a contact; photo may be null (no photo). */
	public static void add(long id, String name, String number, byte[] photo) {
		Contact contact = new Contact();
		contact.id = id;
		contact.name = name;
		contact.number = number;
		contact.photo = photo;
		contacts.add(contact);
	}

	public static void clear() {
		contacts.clear();
	}

	/** The contact's URI, as the phone's contact picker returns it. */
	public static Uri contactUri(long id) {
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(id));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Only these URI shapes are answered and others throw; sortOrder and selectionArgs are
	 * ignored, and no READ_CONTACTS permission is checked, while the phone's contacts provider
	 * requires it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Contact contact : contacts) {
			boolean match;
			if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
				match = PhoneNumberUtils.compare(contact.number, path.get(1));
			} else if (path.size() >= 2 && path.get(0).equals("contacts")) {
				match = Long.toString(contact.id).equals(path.get(1));
				if (match && path.size() == 3 && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
					if (contact.photo != null)
						cursor.addRow(new Object[] { contact.photo });
					continue;
				}
			} else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
				// The app asks for "contact_id=<id>".
				match = selection != null && selection.replace(" ", "")
						.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact.id);
			} else {
				throw new UnsupportedOperationException("not answered by the stand-in: " + uri);
			}
			if (match)
				cursor.addRow(row(contact, projection));
		}
		return cursor;
	}

	private static Object[] row(Contact contact, String[] projection) {
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			switch (projection[i]) {
			case ContactsContract.Contacts._ID:
				row[i] = contact.id;
				break;
			case ContactsContract.Contacts.DISPLAY_NAME:
				row[i] = contact.name;
				break;
			case ContactsContract.CommonDataKinds.Phone.NUMBER:
				row[i] = contact.number;
				break;
			default:
				row[i] = null;
			}
		}
		return row;
	}

	/**
	 * Always null here; the phone's provider reports a MIME type for contact URIs.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes throw here, while the phone's provider accepts them.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}

package com.evlevio.vfscallertrial;

import android.net.Uri;
import android.os.AsyncTask;

import com.evlevio.vfscallertrial.caller.ContactInfo;

/**
 * Loads a contact off the UI thread, then stores it on the UI thread and opens the media picker.
 */
class LoadContactTask extends AsyncTask<Uri, Void, ContactInfo> {

	FScontactsActivity activity;

	public LoadContactTask(FScontactsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ContactInfo doInBackground(Uri... uris) {
		return loadContact(uris);
	}

//************************************************************************
// FUNCTION  : loadContact
// PURPOSE     : loads the contact for the given uri in the background
//************************************************************************	
	protected ContactInfo loadContact(Uri[] uris) {
		// Only the first URI is used. Executing with no URIs throws an
		// ArrayIndexOutOfBoundsException.
		return activity.contactStore.loadContact(
				activity.getContentResolver(), uris[0]);
	}
//************************************************************************
// FUNCTION  : showContact
// PURPOSE     :  On post execution to store contact and pick media
//************************************************************************	
	protected void showContact(final ContactInfo contactInfo) {
		// The result is stored as it is, even if null. After that the purpose is set to "insert"
		// and the picker opens.
		activity.currentContact = contactInfo;
		activity.setPurpose("insert");
		activity.pickMedia(activity.contactType);

	}

	@Override
	protected void onPostExecute(ContactInfo result) {
		showContact(result);
	}

}

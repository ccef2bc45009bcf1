/*
 * Applies the edit dialog's choice to the contact whose number and mode FScontactsActivity keeps
 * in static fields. The orientation toggle writes straight to the database through CallerDao.
 */
package com.evlevio.vfscallertrial;

import android.content.DialogInterface;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;

/**
 * "edit contact": item 0 picks new media for the selected contact, item 1 turns it to the other
 * orientation and refreshes the list, item 2 aborts.
 */
class ContactsSaveDialogListener implements DialogInterface.OnClickListener {
	final FScontactsActivity activity;

	ContactsSaveDialogListener(FScontactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.setPurpose("edit");
			activity.pickMedia(activity.contactType);
		} else if (which == 1) {
			ContactInfo contact = new ContactInfo();
			contact.setPhoneNumber(FScontactsActivity.selectedPhone);
			// Any mode containing "por" becomes "lan"; every other value, "lan" included, becomes
			// "por".
			contact.setDmode(FScontactsActivity.mode.contains("por") ? "lan" : "por");
			CallerDao dao = new CallerDao(activity);
			try {
				dao.updateDmode(contact);
			} finally {
				dao.close();
			}
			// onStart is called directly to reload the list with the new mode.
			activity.onStart();
		}
	}
}

/*
 * Turns the first two dialog choices into the activity's contactType and opens the contact picker;
 * any other item changes nothing.
 */
package com.evlevio.vfscallertrial;

import android.content.DialogInterface;

/**
 * "choose type of contact": item 0 adds a video contact, item 1 a picture contact, both through
 * the contact picker (request code 1); item 2 aborts.
 */
class ContactsPickDialogListener implements DialogInterface.OnClickListener {
	final FScontactsActivity activity;

	ContactsPickDialogListener(FScontactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0)
			activity.contactType = "vid";
		else if (which == 1)
			activity.contactType = "pic";
		else
			return;
		// contactType is stored on the activity before the picker opens, because the picker's
		// result arrives in the activity later, after this listener has returned.
		activity.startActivityForResult(activity.contactStore.createPickIntent(), 1);
	}
}

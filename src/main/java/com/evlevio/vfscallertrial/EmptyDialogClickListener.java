/*
 * Supplies a dialog button listener that does nothing, for buttons whose only effect should be
 * closing the dialog.
 */
package com.evlevio.vfscallertrial;

import android.content.DialogInterface;

/**
 * An AlertDialog dismisses itself after a button's listener returns, so this empty handler is
 * enough to close it.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final SpeakCallerIDActivity activity;
//************************************************************************
// FUNCTION  : EmptyDialogClickListener
// PURPOSE     :  constructor for empty dialog
//************************************************************************	
	EmptyDialogClickListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onClick
// PURPOSE     :  empty call back onclick
//************************************************************************	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}

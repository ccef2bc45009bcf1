/*
 * Saves the currently selected video as the default, together with its orientation, when an item
 * of the choice dialog is clicked.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class DefaultVideoDialogListener implements DialogInterface.OnClickListener {
	final SpeakCallerIDActivity activity;

	DefaultVideoDialogListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 stores mode por and item 1 stores land; any other which, such as a button
		// constant, writes nothing.
		if (which == 0) {
			SharedPreferences.Editor edit = activity.getSharedPreferences("vfsprefs",
					Context.MODE_PRIVATE).edit();
			edit.putString("defvideo",
					SpeakCallerIDActivity.selectedVideoPath);
			edit.putString("defvidmode",
					"por");
			// commit writes synchronously, so the toast appears only after the preferences are
			// saved.
			edit.commit();
			activity.showCenteredToast("default video selected");
		}

		else if (which == 1) {
			SharedPreferences.Editor edit = activity.getSharedPreferences("vfsprefs",
					Context.MODE_PRIVATE).edit();
			edit.putString("defvideo",
					SpeakCallerIDActivity.selectedVideoPath);
			edit.putString("defvidmode",
					"land");
			edit.commit();
			activity.showCenteredToast("default video selected");
		}
	}
}

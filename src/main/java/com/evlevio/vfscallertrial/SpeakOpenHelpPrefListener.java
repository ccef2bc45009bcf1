package com.evlevio.vfscallertrial;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the help screen from the activity-based settings.
 */
class SpeakOpenHelpPrefListener implements Preference.OnPreferenceClickListener {
	SpeakCallerIDActivity activity;

//************************************************************************
// FUNCTION  : SpeakOpenHelpPrefListener
// PURPOSE     :   constructor for help preference
//************************************************************************	
	public SpeakOpenHelpPrefListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceClick
// PURPOSE     :   call back on preference action to go help activity
//************************************************************************	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// activity serves as both the Context and the starter. Returning true tells the preference
		// framework the click is handled.
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
		return true;
	}
}

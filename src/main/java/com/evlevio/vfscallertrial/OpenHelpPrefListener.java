package com.evlevio.vfscallertrial;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click handler that opens the help screen from the settings fragment.
 */
class OpenHelpPrefListener implements Preference.OnPreferenceClickListener {
	SettingsFragment activity;
//************************************************************************
// FUNCTION  : OpenHelpPrefListener
// PURPOSE     :  constructor for Help  Preference Listener
//************************************************************************	
	public OpenHelpPrefListener(SettingsFragment activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceClick
// PURPOSE     : call back on preference perform action to go help activity
//************************************************************************	
	@Override
	public boolean onPreferenceClick(Preference preference) {

		// The fragment's context builds the intent and the fragment starts it. Returning true
		// consumes the click.
		Intent intent = new Intent(activity.context, HelpActivity.class);
		activity.startActivity(intent);
		return true;
	}
}

/*
 * Opens FScontactsActivity when its preference is clicked, starting it from SpeakCallerIDActivity
 * itself rather than from a settings fragment context.
 */
package com.evlevio.vfscallertrial;

import android.content.Intent;
import android.preference.Preference;

class SpeakOpenContactsPrefListener implements Preference.OnPreferenceClickListener {
	SpeakCallerIDActivity activity;
	
//************************************************************************
// FUNCTION  : SpeakOpenContactsPrefListener
// PURPOSE     : constructor for open contact listener
//************************************************************************	
	public SpeakOpenContactsPrefListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceClick
// PURPOSE     : callback on clicking to go FScontact activity
//************************************************************************	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The explicit intent names the activity class, so no intent resolution across apps is
		// involved.
		Intent intent = new Intent(activity, FScontactsActivity.class);
		activity.startActivity(intent);

		// Returning true tells the preference framework the click was handled, so no default click
		// behaviour follows.
		return true;
	}

}

/*
 * Guards the default-video switch in SettingsFragment: turning it on is refused, with a toast,
 * while no default video path has been stored.
 */
package com.evlevio.vfscallertrial;

import android.preference.Preference;
import android.widget.Toast;

class DefaultVideoPrefChangeListener implements Preference.OnPreferenceChangeListener {
	SettingsFragment activity;

//************************************************************************
// FUNCTION  : DefaultVideoPrefChangeListener
// PURPOSE     :  constructor for Default video lisrnter
//************************************************************************	
	public DefaultVideoPrefChangeListener(SettingsFragment activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceChange
// PURPOSE     :  call back on preference acction
//************************************************************************	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Boolean newVal = (Boolean) newValue;
		Boolean defaultVideoStorred = false;
		String defVid = AppPreferences.getDefaultVideo(activity.context);
		if (newVal) {
			 defaultVideoStorred = !defVid.equals("");
			if (!defaultVideoStorred)
				Toast.makeText(activity.context.getApplicationContext(),
						"Please select default video first", Toast.LENGTH_SHORT)
						.show();
		}
		// Rejects only enabling without a stored video: false, or true with a video, returns true
		// and lets the preference save; true with an empty path returns false and leaves the old
		// value.
		return !(newVal && !defaultVideoStorred);
	}
}

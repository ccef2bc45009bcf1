/*
 * Guards a default-video switch in SpeakCallerIDActivity by reading the defvideo path from the
 * vfsprefs preferences; enabling is refused with a toast while that path is empty.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class SpeakDefaultVideoPrefChangeListener implements Preference.OnPreferenceChangeListener {
	SpeakCallerIDActivity activity;
//************************************************************************
// FUNCTION  : SpeakDefaultVideoPrefChangeListener
// PURPOSE     : constructor for default video listener
//************************************************************************	
	public SpeakDefaultVideoPrefChangeListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceChange
// PURPOSE     :  call back on preference action
//************************************************************************	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Boolean newVal = (Boolean) newValue;
		Boolean defaultVideoStorred = false;
		SharedPreferences prefs = activity.getSharedPreferences(
				"vfsprefs", Context.MODE_PRIVATE);
		// A missing key reads as the empty string, so it counts the same as no video.
		String defVid = prefs.getString("defvideo", "");

		if (newVal) {
			defaultVideoStorred = !defVid.equals("");

			if (!defaultVideoStorred) {
				Toast.makeText(activity.getApplicationContext(),
						"Please select default video first", Toast.LENGTH_SHORT)
						.show();
			}

		}

		// False only for true with no stored video, for example enabling before any default was
		// picked; disabling always returns true.
		return !(newVal && !defaultVideoStorred);
	}
}

/*
 * Turns the speech service on or off from the settings switch. Enabling is refused, with a toast,
 * when permissions are missing or isFirstInstall reports true; otherwise the fragment broadcasts
 * an update, the service is started or stopped with Command 2, and the summary text follows the
 * new state.
 */
package com.evlevio.vfscallertrial;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

class SpeechServicePrefChangeListener implements Preference.OnPreferenceChangeListener {
	SettingsFragment activity;
//************************************************************************
// FUNCTION  : SpeechServicePrefChangeListener
// PURPOSE     :  constructor for speech  service listener
//************************************************************************	
	public SpeechServicePrefChangeListener(SettingsFragment activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceChange
// PURPOSE     : call back on preference action to stops or start service
//************************************************************************	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue) {
			if (!AppPreferences.arePermissionsOk(activity.context)) {
				Toast.makeText(
						activity.context,
						"permissions not given. please re-open the app",
						Toast.LENGTH_LONG).show();
				// Returning false keeps the old value saved, so the switch stays off.
				return false;
			}

			if ((Boolean) newValue
					&& AppPreferences.isFirstInstall(activity.context)) {
				Toast.makeText(activity.context, "Trial version expired",
						Toast.LENGTH_LONG).show();
				return false;
			}

		}

		// Runs before the framework stores the new value, which happens only after this method
		// returns true.
		activity.broadcastUpdate(activity.context);

		if ((Boolean) newValue) {
			preference.setSummary("Video FS Id is enabled");
			Intent startIntent = new Intent(activity.context,
					SpeechService.class);
			startIntent.putExtra("Command", 2);
			activity.context.startService(startIntent);
		} else {
			preference.setSummary("Video FS Id is disabled");
			Intent stopIntent = new Intent(activity.context,
					SpeechService.class);
			// The extra does not affect stopService, which stops the service whatever the intent
			// carries.
			stopIntent.putExtra("Command", 2);
			activity.context.stopService(stopIntent);
		}

		return true;
	}
}

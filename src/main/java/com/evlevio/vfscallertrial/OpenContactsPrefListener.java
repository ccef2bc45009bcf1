/*
 * Opens FScontactsActivity from the settings preference that owns this listener, and returns true
 * to mark the click handled.
 */
package com.evlevio.vfscallertrial;

import android.content.Intent;
import android.preference.Preference;

class OpenContactsPrefListener implements Preference.OnPreferenceClickListener {

	SettingsFragment activity;

	public OpenContactsPrefListener(SettingsFragment activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		Intent intent = new Intent(activity.context, FScontactsActivity.class);
		activity.startActivity(intent);
		return true;
	}
}

/*
 * Opens the app's store page from a settings preference by sending an ACTION_VIEW intent with a
 * market URI.
 */
package com.evlevio.vfscallertrial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class OpenMarketPrefListener implements Preference.OnPreferenceClickListener {
	
	SettingsFragment activity;
//************************************************************************
// FUNCTION  : OpenMarketPrefListener
// PURPOSE     : constructor for open market Preference Listener
//************************************************************************	
	public OpenMarketPrefListener(SettingsFragment activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceClick
// PURPOSE     : A call back perform action for market preference to go market
//************************************************************************	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		Uri apWebUri;
		apWebUri = Uri.parse("market://details?id=com.example.videocaller");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(apWebUri);
		// If no installed app handles market URIs, startActivity throws ActivityNotFoundException
		// and a long toast is shown instead.
		try {
			activity.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.context.getApplicationContext(),
					"Google Play application not found",
					Toast.LENGTH_LONG).show();
		}
		// True is returned in both cases, so the click always counts as handled.
		return true;
	}
}

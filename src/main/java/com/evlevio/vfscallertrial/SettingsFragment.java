/*
 * Loads the preference screen in onCreate and attaches one listener object per key, each built
 * with this fragment. The fragment itself handles the default-video entry through
 * onPreferenceClick.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The settings screen's preferences, with the listeners that start and stop the service, guard
 * the default video and open the other screens.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		addPreferencesFromResource(R.xml.preferences);
		// Every key looked up here must exist in R.xml.preferences; for a missing key
		// findPreference returns null and the call on it throws.
		findPreference(AppPreferences.VFS_ENABLED).setOnPreferenceChangeListener(new SpeechServicePrefChangeListener(this));
		findPreference("EnableDV").setOnPreferenceChangeListener(new DefaultVideoPrefChangeListener(this));
		findPreference("contacts").setOnPreferenceClickListener(new OpenContactsPrefListener(this));
		findPreference("help").setOnPreferenceClickListener(new OpenHelpPrefListener(this));
		findPreference("market").setOnPreferenceClickListener(new OpenMarketPrefListener(this));
		findPreference("defvideo").setOnPreferenceClickListener(this);
	}

	/**
	 * Makes ControlWidget show the main switch's state.
	 */
	public void broadcastUpdate(Context context) {
		SpeechService.sendUpdateBroadcast(context);
	}

	/**
	 * Default video choice: opens a video picker, whose result SpeakCallerIDActivity handles.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// The picker is started from the activity, not from the fragment, so the result reaches
		// SpeakCallerIDActivity.onActivityResult under PICK_DEFAULT_VIDEO.
		getActivity().startActivityForResult(intent, SpeakCallerIDActivity.PICK_DEFAULT_VIDEO);
		return true;
	}
}

/*
 * Handles the caller-id switch in SpeakCallerIDActivity: turning it on cancels the activity's
 * notification, turning it off passes the change to applyPreferenceChange.
 */
package com.evlevio.vfscallertrial;

import android.preference.Preference;

class SpeakCallerIdPrefChangeListener implements Preference.OnPreferenceChangeListener {
	SpeakCallerIDActivity activity;
	
//************************************************************************
// FUNCTION  : SpeakCallerIdPrefChangeListener
// PURPOSE     : constructor for Caller Id Preference Listener
//************************************************************************	
	public SpeakCallerIdPrefChangeListener(SpeakCallerIDActivity activity) {
		this.activity = activity;
	}
//************************************************************************
// FUNCTION  : onPreferenceChange
// PURPOSE     :onPreferenceChange
//************************************************************************	
   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
	   if((Boolean) newValue){
			 SpeakCallerIDActivity.cancelNotification();
		 }else{
			 // Only reached when the value is false, so the third argument is always false here.
			 activity.applyPreferenceChange(null, false,(Boolean) newValue);
		 }
	   // Always accepts the new value, so the preference saves in both cases.
	   return true;
   }
}

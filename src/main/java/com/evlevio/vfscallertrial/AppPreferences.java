/*
 * Static accessors over two stores. The default shared preferences hold the switches and the
 * volume, and the private "vfsprefs" file holds the default video's path and orientation. Nothing
 * is cached: every call reads the store again, so a change made on the settings screen shows up on
 * the next read. Each getter carries its own fallback, so an empty store reads the main switch
 * off, EnableFS, EnableVi and EnableSMS on, EnableDV and EnableSMSBody off, and the volume 4.
 */
package com.evlevio.vfscallertrial;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Reads and writes the settings shared by the settings screen, the widget and SpeechService.
 */
public class AppPreferences {

	/** Key of the main on/off switch. */
	static final String VFS_ENABLED = "EnableVFS";

	/** The runtime permissions that SpeakCallerIDActivity asks for. */
	static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
			Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
			Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The default video's path, "" when none is chosen. */
	public static String getDefaultVideo(Context context) {
		return context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getString("defvideo", "");
	}

	/** "por" or "land", "" when no default video is chosen. */
	public static String getDefaultVideoMode(Context context) {
		return context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getString("defvidmode", "");
	}

	public static boolean isFsEnabled(Context context) {
		return prefs(context).getBoolean("EnableFS", true);
	}

	public static boolean isViEnabled(Context context) {
		return prefs(context).getBoolean("EnableVi", true);
	}

	public static boolean isDvEnabled(Context context) {
		return prefs(context).getBoolean("EnableDV", false);
	}

	/** 0 to 5; 0 silences the announcement. */
	public static int getVoiceVolume(Context context) {
		// The volume is stored as text, the way list preferences keep their values; a stored value
		// that is not a whole number makes parseInt throw NumberFormatException.
		return Integer.parseInt(prefs(context).getString("voiceVolume", "4"));
	}

	public static boolean isVfsEnabled(Context context) {
		return prefs(context).getBoolean(VFS_ENABLED, false);
	}

	public static void setVfsEnabled(Context context, boolean enabled) {
		// commit writes before it returns, so a read right after this call sees the new value.
		prefs(context).edit().putBoolean(VFS_ENABLED, enabled).commit();
	}

	public static boolean isTextEnabled(Context context) {
		return prefs(context).getBoolean("EnableSMS", true);
	}

	public static boolean isTextBodyEnabled(Context context) {
		return prefs(context).getBoolean("EnableSMSBody", false);
	}

	public static boolean arePermissionsOk(Context context) {
		// Below API 23 permissions are granted at install, so there is nothing to check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String permission : PERMISSIONS) {
			// ANSWER_PHONE_CALLS exists from API 26 only and can never be granted below it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && permission.equals(Manifest.permission.ANSWER_PHONE_CALLS))
				continue;
			// The first permission not granted ends the scan with false; the order of PERMISSIONS
			// does not change the result.
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * True once the trial is over, read from the record SpeechService.checkTrialStatus keeps:
	 * the expired marker 1, or an install time more than trialPeriodMillis ago. An unrecorded
	 * trial (0) or an install time in the future is not over.
	 */
	public static boolean isFirstInstall(Context context) {
		long installTime = prefs(context).getLong("installTime", 0);
		// The markers 1 and 0 are tested before the time comparison, because read as epoch times
		// they would lie far in the past and would always count as over.
		if (installTime == 1)
			return true;
		if (installTime == 0)
			return false;
		return new Date().getTime() - installTime > SpeechService.trialPeriodMillis;
	}
}

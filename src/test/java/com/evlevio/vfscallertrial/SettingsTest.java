/*
 * Robolectric tests of the trial rules around the main switch, the default-video setting, the
 * home-screen widget and SpeechService's own trial check. The settings tests open
 * SpeakCallerIDActivity, find its SettingsFragment and click list items as a user would, then read
 * the checkboxes, AppPreferences, toasts, started or stopped services and broadcasts. Trial expiry
 * is produced by writing "installTime" in the default preferences older than
 * SpeechService.trialPeriodMillis. widgetUpdateSent scans every broadcast sent so far, so tests
 * clear broadcasts before each step whose update they check.
 */
package com.evlevio.vfscallertrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Action strings compared with the intents ControlWidget sends and receives.
	 */
	static final String UPDATE = "com.evlevio.vfscallertrial.update";
	static final String ONOFF = "com.evlevio.vfscallertrial.onoff";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;

	Application app;
	SharedPreferences prefs;
	SpeakCallerIDActivity activity;
	SettingsFragment fragment;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	void openSettings() {
		activity = Robolectric.buildActivity(SpeakCallerIDActivity.class).setup().get();
		// Lets work posted during setup finish before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Clicks the item with the key in the settings list, as a user's tap does. */
	void click(String key) {
		// Goes through the list rather than setting the checkbox, so the preference's own click
		// and change handling runs; fails when no item has the key.
		ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
		for (int pos = 0; pos < adapter.getCount(); pos++) {
			Object item = adapter.getItem(pos);
			if (item instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) item).getKey())) {
				// AdapterView.performItemClick returns false when no item-click listener was
				// called, so this also checks the item is wired.
				assertTrue(shadowOf(fragment.getListView()).performItemClick(pos));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no list item " + key);
	}

	boolean checked(String key) {
		return ((CheckBoxPreference) fragment.findPreference(key)).isChecked();
	}

	boolean widgetUpdateSent() {
		// Only an UPDATE broadcast aimed explicitly at ControlWidget counts.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (UPDATE.equals(i.getAction()) && i.getComponent() != null
					&& ControlWidget.class.getName().equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	void assertService(Intent i) {
		assertNotNull(i);
		assertEquals(SpeechService.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void mainSwitchStartsAndStopsServiceOnlyWithPermissionsInTrial() {
		openSettings();
		// Without the permissions the switch flips back off, shows the toast and starts nothing.
		click(AppPreferences.VFS_ENABLED);
		assertFalse(checked(AppPreferences.VFS_ENABLED));
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertEquals("permissions not given. please re-open the app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// Granting AppPreferences.PERMISSIONS lets the same click enable the switch, start
		// SpeechService and ask the widget to update.
		shadowOf(app).grantPermissions(AppPreferences.PERMISSIONS);
		click(AppPreferences.VFS_ENABLED);
		assertTrue(checked(AppPreferences.VFS_ENABLED));
		assertTrue(AppPreferences.isVfsEnabled(app));
		assertService(shadowOf(app).getNextStartedService());
		assertTrue(widgetUpdateSent());

		shadowOf(app).clearBroadcastIntents();
		click(AppPreferences.VFS_ENABLED);
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertService(shadowOf(app).getNextStoppedService());
		assertTrue(widgetUpdateSent());

		// Trial over: an install time older than the trial period.
		prefs.edit().putLong("installTime", System.currentTimeMillis() - SpeechService.trialPeriodMillis - 60000).commit();
		shadowOf(app).clearBroadcastIntents();
		// With the install time a minute past the trial period, the click is refused with no
		// service and no widget update; the extra 60000 ms keeps it past even as the clock moves.
		click(AppPreferences.VFS_ENABLED);
		assertFalse(checked(AppPreferences.VFS_ENABLED));
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertEquals("Trial version expired", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(widgetUpdateSent());
	}

	/** Picks the file through the settings screen and answers the orientation dialog. */
	void pickDefaultVideo(File file, int item) {
		// The "defvideo" item asks for any video through ACTION_GET_CONTENT; the result is
		// delivered at once and opens the orientation dialog, where item 0 is portrait and item 1
		// landscape.
		click("defvideo");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void defaultVideoIsPickedWithOrientationAndGuardsItsSwitch() throws Exception {
		openSettings();
		SharedPreferences vfs = app.getSharedPreferences("vfsprefs", 0);
		// EnableDV is refused until a default video is stored.
		click("EnableDV");
		assertFalse(checked("EnableDV"));
		assertFalse(AppPreferences.isDvEnabled(app));
		assertEquals("Please select default video first", ShadowToast.getTextOfLatestToast());

		File land = File.createTempFile("land", ".mp4");
		pickDefaultVideo(land, 1);
		// Path and mode go to the "vfsprefs" file, not the default preferences; a second pick
		// overwrites both.
		assertEquals(land.getPath(), vfs.getString("defvideo", null));
		assertEquals("land", vfs.getString("defvidmode", null));

		File por = File.createTempFile("por", ".mp4");
		pickDefaultVideo(por, 0);
		assertEquals(por.getPath(), vfs.getString("defvideo", null));
		assertEquals("por", vfs.getString("defvidmode", null));

		click("EnableDV");
		assertTrue(checked("EnableDV"));
		assertTrue(AppPreferences.isDvEnabled(app));
	}

	@Test
	public void widgetTogglesServiceAndRefusesAfterTrial() throws Exception {
		// The launcher's side of the widget service keeps the view set that a tap sends.
		RemoteViews[] sent = new RemoteViews[1];
		// AppWidgetManager talks to the hidden IAppWidgetService through its mService field, so a
		// dynamic proxy is put there by reflection.
		Class<?> widgetService = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		Field service = AppWidgetManager.class.getDeclaredField("mService");
		service.setAccessible(true);
		service.set(AppWidgetManager.getInstance(app), Proxy.newProxyInstance(widgetService.getClassLoader(),
				new Class<?>[] { widgetService }, (proxy, method, args) -> {
					// args[1] is the RemoteViews passed to updateAppWidgetProvider; every call,
					// this one included, returns null.
					if (method.getName().equals("updateAppWidgetProvider"))
						sent[0] = (RemoteViews) args[1];
					return null;
				}));
		// Each ONOFF broadcast flips the main switch, starting or stopping SpeechService.
		Intent onoff = new Intent(ONOFF);
		new ControlWidget().onReceive(app, onoff);
		assertTrue(AppPreferences.isVfsEnabled(app));
		assertService(shadowOf(app).getNextStartedService());
		// A launcher that rebuilds the widget from that view set shows its label.
		TextView label = sent[0].apply(app, null).findViewById(R.id.appwidget_text);
		assertEquals("videoId Trial", label.getText().toString());

		new ControlWidget().onReceive(app, onoff);
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertService(shadowOf(app).getNextStoppedService());

		// An install time of 1, the value SpeechService writes when it ends the trial, makes the
		// next toggle refuse with a toast worded unlike the settings screen's.
		prefs.edit().putLong("installTime", 1).commit();
		new ControlWidget().onReceive(app, onoff);
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("Trial Version has expired", ShadowToast.getTextOfLatestToast());
	}

	ServiceController<SpeechService> startService() {
		// Command 2 is also the extra dummyActivity sends; the controller creates the service and
		// delivers one start with startId 1.
		Intent command = new Intent(app, SpeechService.class).putExtra("Command", 2);
		return Robolectric.buildService(SpeechService.class, command).create().startCommand(0, 1);
	}

	@Test
	public void serviceRecordsTrialAndEndsItAfterTrialPeriod() {
		long before = System.currentTimeMillis();
		// With no install time stored, the first start records the current time.
		startService();
		long recorded = prefs.getLong("installTime", 0);
		assertTrue(recorded >= before && recorded <= System.currentTimeMillis());

		AppPreferences.setVfsEnabled(app, true);
		long oneDayAgo = System.currentTimeMillis() - DAY;
		prefs.edit().putLong("installTime", oneDayAgo).commit();
		shadowOf(app).clearBroadcastIntents();
		// A day into the trial the service keeps the time, stays enabled and running, and sends no
		// widget update.
		SpeechService running = startService().get();
		assertEquals(oneDayAgo, prefs.getLong("installTime", 0));
		assertTrue(AppPreferences.isVfsEnabled(app));
		assertFalse(shadowOf(running).isStoppedBySelf());
		assertFalse(widgetUpdateSent());

		prefs.edit().putLong("installTime", System.currentTimeMillis() - SpeechService.trialPeriodMillis - 60000).commit();
		startService();
		// Past the trial period the service writes 1 as the install time, turns the switch off and
		// updates the widget.
		assertEquals(1L, prefs.getLong("installTime", 0));
		assertFalse(AppPreferences.isVfsEnabled(app));
		assertTrue(widgetUpdateSent());
	}
}

/*
 * Resolves the launcher activity through the package manager, builds it through its full start
 * lifecycle and drains the main looper. It then prints the title, the permissions the screen
 * requested and the preference tree, and renders the decor view to a PNG. The launcher class is
 * looked up by name at run time, so the tool follows whatever the manifest declares.
 */
package com.evlevio.vfscallertrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: opens the launcher screen as the phone would,
 * prints what it shows and saves a screenshot as target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher entry, and the next line then throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs work posted during startup, such as the fragment commit, before anything is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.getSimpleName() + ": " + screen.getTitle());
		// No request is recorded when every permission was already granted, and an empty list is
		// printed.
		String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? new String[0]
				: shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		System.out.println("asks for permissions: " + String.join(", ", asked));
		// Assumes the launcher put a SettingsFragment into android.R.id.content; any other
		// fragment fails the cast.
		SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
		print(settings.getPreferenceScreen(), "");

		View root = screen.getWindow().getDecorView();
		// The decor view must already be laid out with a nonzero size, or createBitmap throws.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(PreferenceGroup group, String indent) {
		// A group prints as "-- " and its title, and its children print three spaces deeper. Any
		// other entry prints its title and a value: "[on]" or "[off]" for a switch, "= " and the
		// chosen entry for a list, otherwise ">" followed by the summary in parentheses when there
		// is one.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				System.out.println(indent + "-- " + preference.getTitle());
				print((PreferenceGroup) preference, indent + "   ");
				continue;
			}
			String value = preference.getSummary() == null ? ">" : "> (" + preference.getSummary() + ")";
			if (preference instanceof TwoStatePreference)
				value = ((TwoStatePreference) preference).isChecked() ? "[on]" : "[off]";
			else if (preference instanceof ListPreference)
				value = "= " + ((ListPreference) preference).getEntry();
			System.out.println(indent + preference.getTitle() + " " + value);
		}
	}
}

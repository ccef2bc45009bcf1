/*
 * onCreate attaches the settings fragment and asks for any missing permissions. onActivityResult
 * receives the default-video pick, which the fragment starts from this activity, stores the
 * resolved path in a static field and opens the orientation dialog.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The launcher and settings screen. It hosts SettingsFragment, asks for the runtime permissions
 * and turns a picked video into the default video.
 */
public class SpeakCallerIDActivity extends Activity {
	static final int PICK_DEFAULT_VIDEO = 1;
	/**
	 * Static, so the path outlives this instance and can be read from outside it; it is null until
	 * a pick resolves and is set to null when resolution fails.
	 */
	static String selectedVideoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after recreation the fragment manager restores the fragment
		// itself.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		if (!AppPreferences.arePermissionsOk(this))
			requestPermissions(AppPreferences.PERMISSIONS, 1);
	}

	/**
	 * A picked default video is resolved to its path, then a dialog asks for its orientation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and an empty result.
		if (requestCode != PICK_DEFAULT_VIDEO || resultCode != RESULT_OK || data == null)
			return;
		selectedVideoPath = FScontactsActivity.getPathFromUri(this, data.getData());
		if (selectedVideoPath == null) {
			showCenteredToast("could not get path to video");
			return;
		}
		CharSequence[] items = { "portrait", "landscape" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("default video orientation");
		builder.setItems(items, new DefaultVideoDialogListener(this));
		builder.setNegativeButton("cancel", new EmptyDialogClickListener(this));
		builder.create().show();
	}

	public void showCenteredToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

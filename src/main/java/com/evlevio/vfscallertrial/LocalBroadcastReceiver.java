/*
 * Finishes the picture screen on any broadcast it is given and never reads the intent, so where it
 * is registered decides what closes the screen.
 */
package com.evlevio.vfscallertrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Close receiver of the picture screen: the end of the call closes it.
 */
class LocalBroadcastReceiver extends BroadcastReceiver {

	final IncomingActivity activity;

	LocalBroadcastReceiver(IncomingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(activity.logTag, "local receiver");
		activity.finish();
	}

}

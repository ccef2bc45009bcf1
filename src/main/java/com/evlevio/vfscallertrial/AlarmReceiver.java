/*
 * On each broadcast received, opens dummyActivity with the boolean extra "lock" set to true.
 */
package com.evlevio.vfscallertrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent activityIntent = new Intent(context,dummyActivity.class);
		activityIntent.putExtra("lock", true);
		// A receiver's context is not an activity, so the platform requires a new task to start
		// one from here.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activityIntent);

	}

}

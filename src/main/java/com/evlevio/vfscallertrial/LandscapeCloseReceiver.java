/*
 * Closes the landscape video screen when the local close broadcast arrives, setting the shared
 * playingFlag first so SeekRunnable stops rescheduling the looped segment.
 */
package com.evlevio.vfscallertrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LandscapeCloseReceiver extends BroadcastReceiver {

	final VideoLanscapeActivity activity;

	LandscapeCloseReceiver(VideoLanscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(activity.tag, "local receiver");
		VCIVideoView.playingFlag = true;
		activity.releaseVideo(activity.videoView);
		activity.finish();

	}

}

/*
 * Repeats the marked segment: each run seeks to markStart and schedules resumeRunnable after
 * markDuration, and both steps stop once playingFlag is set.
 */
package com.evlevio.vfscallertrial;

import android.util.Log;

class SeekRunnable implements Runnable {

	final VCIVideoView view;

	SeekRunnable(VCIVideoView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Log.v(view.tag, "in Runnable");
		if (view.mediaPlayer != null && !VCIVideoView.playingFlag)
			try {
				view.mediaPlayer.seekTo(view.markStart);
			} catch (Exception e) {
			}
		if (view.handler != null && !VCIVideoView.playingFlag)
			view.handler.postDelayed(view.resumeRunnable, view.markDuration);

	}

}

/*
 * Ends the trim editor's chain of progress updates and sets the timer to the clip's full length.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;

/**
 * The trim editor's clip has ended: the position updates stop and the timer shows the end.
 */
final class VideoCompletionListener2 implements MediaPlayer.OnCompletionListener {
	private final EditVideoActivity activity;

	VideoCompletionListener2(EditVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.handler.removeCallbacks(activity.progressUpdater);
		// The full duration is written because the last progress update can fall up to 500 ms
		// short of the end.
		activity.setTimeText(activity.timerView, mp.getDuration());
	}
}

/*
 * Loops the video on completion: with a start marker above 0 it seeks there, relying on a
 * seek-complete listener to restart play, otherwise it starts from the beginning.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	private VCIVideoView view;

	public VideoCompletionListener(VCIVideoView view) {
		this.view = view;

	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Log.d("VCIVIDEO", "in onCompletion");
		try {

			if (view.markStart > 0)
				mp.seekTo(view.markStart);
			else
				mp.start();
		} catch (Exception e) {

		}
	}

}

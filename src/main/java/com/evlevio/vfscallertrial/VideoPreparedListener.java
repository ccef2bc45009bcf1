/*
 * Prepared handler for VCIVideoView: it gives the view the player and the video's size, asks for a
 * new layout pass, then seeks to the view's start mark.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	private VCIVideoView view;

	public VideoPreparedListener(VCIVideoView view) {
		this.view = view;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		Log.d("VCIVIDEO", "in onPrepared");
		view.mediaPlayer = mp;
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		view.requestLayout();
		// Playback starts once the seek to the start mark completes.
		mp.setOnSeekCompleteListener(view.seekListener);
		mp.seekTo(view.markStart);
	}

}

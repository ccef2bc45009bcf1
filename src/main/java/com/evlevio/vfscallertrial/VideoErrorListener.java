/*
 * Error handler for VCIVideoView's player: it logs the codes and passes the failure to the view's
 * errorCallback.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

	private VCIVideoView view;

	public VideoErrorListener(VCIVideoView view) {
		this.view = view;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("VCIVIDEO", "in onError what=" + what + " extra=" + extra);
		// Handled here, so VideoView shows no error dialog of its own.
		view.errorCallback.notifyVideoError();
		// Returning true also keeps MediaPlayer from calling the completion listener.
		return true;
	}

}

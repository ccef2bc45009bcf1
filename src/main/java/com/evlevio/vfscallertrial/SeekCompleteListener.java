/*
 * Restarts playback whenever a seek finishes, which lets a seek to the loop start resume the
 * video; start failures are ignored.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;
import android.util.Log;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

	public SeekCompleteListener(VCIVideoView view) {

	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		Log.d("VCIVIDEO", "in onSeekCOmplete");
		try {
			mp.start();
		} catch (Exception e) {

		}
	}

}

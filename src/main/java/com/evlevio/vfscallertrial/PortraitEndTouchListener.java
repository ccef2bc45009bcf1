/*
 * Ends the call when the portrait video screen is touched: it sets playingFlag so the segment loop
 * stops, releases the video, ends the call and finishes.
 */
package com.evlevio.vfscallertrial;

import android.view.MotionEvent;
import android.view.View;

class PortraitEndTouchListener implements View.OnTouchListener {

	final VideoPortraitActivity outerActivity;
	VideoPortraitActivity activity = null;

	public PortraitEndTouchListener(VideoPortraitActivity outerActivity,
			VideoPortraitActivity activity) {
		this.outerActivity = outerActivity;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		VCIVideoView.playingFlag = true;

		outerActivity.releaseVideo(outerActivity.videoView);
		outerActivity.endCall();
		outerActivity.finish();
		return true;
	}
}

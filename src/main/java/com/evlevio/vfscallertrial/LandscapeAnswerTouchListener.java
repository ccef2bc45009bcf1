/*
 * Answers the incoming call when the landscape video screen is touched, releasing the video first
 * and then closing the screen.
 */
package com.evlevio.vfscallertrial;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class LandscapeAnswerTouchListener implements View.OnTouchListener {

	final VideoLanscapeActivity outerActivity;
	VideoLanscapeActivity activity = null;

	public LandscapeAnswerTouchListener(VideoLanscapeActivity outerActivity,
			VideoLanscapeActivity activity) {
		this.outerActivity = outerActivity;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v(activity.tag, "touch to answer");

		outerActivity.releaseVideo(outerActivity.videoView);
		outerActivity.answerCall();
		outerActivity.finish();
		// Returning true consumes the event so no other view handles the touch.
		return true;
	}
}

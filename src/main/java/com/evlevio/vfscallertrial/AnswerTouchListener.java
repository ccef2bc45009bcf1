/*
 * Touch handler for the answer control of the picture screen: on the first event of any kind it
 * has the outer activity answer the call and finish. It then returns true, so nothing else handles
 * that touch.
 */
package com.evlevio.vfscallertrial;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class AnswerTouchListener implements View.OnTouchListener {

	final IncomingActivity outerActivity;
	IncomingActivity activity = null;

	public AnswerTouchListener(IncomingActivity outerActivity, IncomingActivity activity) {
		this.outerActivity = outerActivity;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event answers the call and closes the picture screen.
		Log.v(activity.logTag, "touch to answer");
		outerActivity.answerCall();
		outerActivity.finish();
		return true;
	}
}

/*
 * Touch handler for the decline control of the picture screen: on the first event of any kind it
 * has the outer activity reject the call and finish. It then returns true, so nothing else handles
 * that touch.
 */
package com.evlevio.vfscallertrial;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class RejectTouchListener implements View.OnTouchListener {

	final IncomingActivity outerActivity;
	IncomingActivity activity = null;

	public RejectTouchListener(IncomingActivity outerActivity, IncomingActivity activity) {
		this.outerActivity = outerActivity;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event declines the call and closes the picture screen.
		Log.v(activity.logTag, "touch to decline");
		outerActivity.rejectCall();
		outerActivity.finish();
		return true;
	}
}

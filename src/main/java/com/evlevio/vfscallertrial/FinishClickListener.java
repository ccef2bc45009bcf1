/*
 * Click handler that only finishes the EditVideoActivity it was built with, storing nothing.
 */
package com.evlevio.vfscallertrial;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	EditVideoActivity activity;

	FinishClickListener(EditVideoActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}

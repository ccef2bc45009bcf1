/*
 * Click handler that finishes the help screen it was built with, whichever view is clicked.
 */
package com.evlevio.vfscallertrial;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {
	HelpActivity activity;

	HelpCloseListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

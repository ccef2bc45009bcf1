/*
 * Clears both crop markers to -1, the unset value, and shows Not Set in their labels.
 */
package com.evlevio.vfscallertrial;

import android.view.View;

class ResetTimesClickListener implements View.OnClickListener{
	
	EditVideoActivity activity;
	
	ResetTimesClickListener(EditVideoActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.markerOne = -1;
		activity.markerTwo = -1;
		activity.markerOneView.setText("Not Set");
		activity.markerTwoView.setText("Not Set");
		
	}

}

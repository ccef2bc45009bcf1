/*
 * Sets the end crop marker from the seek bar position, scaled to the player's duration in
 * milliseconds, and shows it as h:mm:ss.
 */
package com.evlevio.vfscallertrial;

import android.view.View;

class SetEndTimeClickListener implements View.OnClickListener{
	EditVideoActivity activity;
	
	SetEndTimeClickListener(EditVideoActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try{
		if (activity.mediaPlayer != null){
			double prog = activity.cropSeekBar.getProgress() * 1.0;
			double max= activity.cropSeekBar.getMax() * 1.0;
			double ratio = prog/max;
			double dur = activity.mediaPlayer.getDuration() ;
			// For example, progress 50 of max 100 on a 125000 ms video gives 62500 ms, shown as
			// 0:01:02.
			int pos = (int) (ratio * dur);
			activity.markerTwo = pos;
			int hrs=(int) (pos/ (3.6*Math.pow(10,6)));
			int mins=(int) ((pos/ (Math.pow(10,3) * 60)) %60d);
			int secs=(int) (pos/1000d %60);
			// Minutes are zero-padded to two digits; hours are not.
			String str1 = (mins < 10) ? (":0"+mins): (":"+mins);
			if(secs < 10)
				activity.markerTwoView.setText(hrs + str1+":0" +secs);		
				if(secs >=10)
					activity.markerTwoView.setText(hrs + str1 +":"+secs);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	
}

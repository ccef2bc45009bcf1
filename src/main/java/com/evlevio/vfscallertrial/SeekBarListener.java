package com.evlevio.vfscallertrial;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
EditVideoActivity activity;

SeekBarListener(EditVideoActivity act)
{
	activity = act;
}

@Override public void onStartTrackingTouch(SeekBar skbSeekBar) {
// method invoked when seek start
}
@Override
public void onStopTrackingTouch(SeekBar seekBar) {
// method invoked when seek is stopped
}

@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  // method invoked when there are changes of the seek bar progress
      // i.e. seek bar changed its progress

	  try {
		  if (activity.mediaPlayer != null)
		  {
			  // Maps progress to milliseconds. For example, progress 25 of max 100 on a 200000 ms
			  // video seeks to 50000.
			  double percent =  progress*1.0/seekBar.getMax();
		      int duration = activity.mediaPlayer.getDuration();
		      int newDuration = (int)(percent*duration);
              activity.mediaPlayer.seekTo(newDuration);
              // Playback and the progress updater start only when the player is stopped, so
              // repeated changes do not post the updater again.
              if  (activity.mediaPlayer.isPlaying() == false)
              {
                 activity.mediaPlayer.start();
                 activity.handler.post(activity.progressUpdater);
              }
           }
         
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
}
}

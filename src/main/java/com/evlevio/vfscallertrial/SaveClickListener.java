/*
 * Click handler that checks the activity's two marker positions and stops and releases its media
 * player. It then stores the markers in the private pospref preferences, keyed by the video path,
 * and closes the activity.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class SaveClickListener implements View.OnClickListener {
	EditVideoActivity activity;
	
	SaveClickListener(EditVideoActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		int s = activity.markerOne;
		int e = activity.markerTwo;
		
		Log.v("SavePos", "start=" + Integer.toString(s)+ " end="+Integer.toString(e));
		// Rejected only when both markers are set (zero or more) and start is not below end; e.g.
		// start 5000 and end 5000 shows the toast and nothing is saved. A negative marker counts
		// as unset and always passes.
		if ((s>=0) &&(e >=0) && (s>= e))
		{
		  Toast.makeText(activity, "End position can not be lower than start position", Toast.LENGTH_LONG).show();	
		}
		else
		{
			// A failing stop is ignored so that release and saving still run.
			try {
				
				activity.mediaPlayer.stop();
			}
			catch (Exception e2)
			{
			}
			try {
				activity.mediaPlayer.release();
				activity.mediaPlayer = null;
				System.gc();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
			SharedPreferences positions = activity.getSharedPreferences("pospref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = positions.edit();
			// Keys are the video path followed by s or e; a negative marker removes its key
			// instead of storing a value.
			if (s >= 0)
			{
				editor.putInt(activity.videoPath+"s", s);
			}
			else
			{
				editor.remove(activity.videoPath+"s");
				
			}
			
			if (e >= 0)
				editor.putInt(activity.videoPath+"e", e);
			else
				editor.remove(activity.videoPath+"e");
			
			// commit writes synchronously, so the values are stored before the activity is
			// finished.
			editor.commit();
			activity.finish();
		}
	}
	
}

/*
 * Starts SpeechService with Command 2, then finishes itself; the lifecycle callbacks only log.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class dummyActivity extends Activity 
{
	private boolean ready=true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("dummyAct", "dummyAct-onCreate");
        Intent startIntent = new Intent(this, SpeechService.class);
		startIntent.putExtra("Command", 2);
		
		startService(startIntent);
        
		// Five sleeps of 500 ms hold onCreate on the main thread for about 2.5 seconds before
		// finish is called.
		for(int counter=0; counter<5; counter++)
		{
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Log.v("dummyAct", "dummyAct-onCreate counter finished");
		
		// Finishing inside onCreate skips onStart, onResume, onPause and onStop, so only the
		// onDestroy log follows.
		finish();

        
    }
	
	
	protected void onDestroy()
    {
		Log.v("dummyAct", "dummyAct-onDestroy");
		super.onDestroy();
    }
	
	
	protected void onPause()
    {
        super.onPause();
       
        Log.v("dummyAct", "dummyAct-onPause");
  
    }
	
	protected void onResume()
    {
        super.onResume();
       
        Log.v("dummyAct", "dummyAct-onResume");
     
    }

	
	protected void onStop()
    {
        super.onStop();
       
        Log.v("dummyAct", "dummyAct-onStop");
  
    }

 
}

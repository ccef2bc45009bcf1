/*
 * Reacts to telephony call-state changes in one of two modes chosen by the constructor. With an
 * OutgoingActivity it only clears the inFScall flag and closes that screen when the line goes
 * idle. Otherwise it keeps SpeechService's phoneIdle, speakPending and ttsReady flags in step with
 * the call, closes any shown media through a local broadcast, restores the saved music volume on
 * idle, and on ringing stops current playback and asks the service to announce the caller.
 */
package com.evlevio.vfscallertrial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public   class CallStateListener extends PhoneStateListener {
    final SpeechService service;
    Context context;

    public CallStateListener(SpeechService service, Context context) {
        this.service = service;
        this.context = context;
    }

    OutgoingActivity outgoing;

    /**
     * Listener of the outgoing screen: it only closes that screen once the call has ended.
     */
    public CallStateListener(OutgoingActivity outgoing) {
        // Passes the activity as the context and no service, so the outgoing check in
        // onCallStateChanged must return before any service field is read.
        this(null, outgoing);
        this.outgoing = outgoing;
    }
    
    /*
     * *statenumber: TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK,
     *  TelephonyManager.CALL_STATE_RINGING
     */
  
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (outgoing != null) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                outgoing.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).edit().putBoolean("inFScall", false).commit();
                outgoing.finish();
            }
            return;
        }
        switch (state) {
        // Idle clears speakPending and sets ttsReady, so the next ringing is announced.
        case TelephonyManager.CALL_STATE_IDLE:
        	service.speakPending = false;
        	service.phoneIdle = true;
        	service.ttsReady = true;
            Log.i("service", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_IDLE " + incomingNumber);
            if(service.showMedia){
				Intent i = new Intent("com.evlevio.vfscallertrial.action.close");
				LocalBroadcastManager.getInstance(service).sendBroadcast(i);
			}
            // A musicVolume of -1 means no level was saved, so the stream is left as it is.
            if(service.audioManager != null && service.musicVolume!=-1)
    		{
            	service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,service.musicVolume,0);
    		}
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	// Off-hook sets speakPending, so a second call ringing while this one is active skips
        	// the announcement below.
        	service.speakPending = true;
        	service.phoneIdle = false;
        	service.ttsReady = false;
            Log.i("service", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_OFFHOOK " + incomingNumber);
            if(service.showMedia){
				Intent i = new Intent("com.evlevio.vfscallertrial.action.close");
				LocalBroadcastManager.getInstance(service).sendBroadcast(i);
			}
           break;
        case TelephonyManager.CALL_STATE_RINGING:
        	Log.i("service", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_RINGING "+incomingNumber);
        	service.phoneIdle = false;
        	if(service.speakPending==false ){
        		service.ttsReady = false;
        		
    			// Stops any clip still playing so the new announcement does not overlap it.
    			if(service.player!=null){
        			try{
        			service.player.stop();
        			service.player.release();
        			service.player = null;
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
        		
    			if(SpeechService.speakerThread!=null)
    			{
    				if(SpeechService.speakerThread.isAlive())
    				{
    					Log.v("Speech appl","thread still alive");
    					SpeechService.speakerThread.interrupt();
    					SpeechService.speakerThread = null;
    				}else{
    					Log.v("Speech appl","thread is dead");
    				}
    			}
        		
    			Intent readNameIntent = new Intent(service, SpeechService.class);
    	        readNameIntent.putExtra("phoneNumber", incomingNumber);
    	        readNameIntent.putExtra("Command", 4);
    	        // Called directly rather than through startService, so Command 4 with the ringing
    	        // number runs at once on this listener's thread.
    	        service.onStartCommand(readNameIntent,Service.START_STICKY,1); 
        	}
        break;
        default:
        	Log.i("service", "MyPhoneStateListener->onCallStateChanged() -> default -> "+Integer.toString(state));
        }
    }
}

/*
 * Shows a full-screen display for an outgoing call: the stored image, name and number of the
 * contact being dialled, with speaker, end-call and hide buttons. onCreate ends the process at
 * once if no call is active, if the number has no contacts entry, or if the stored record has no
 * image path. Otherwise it registers a CallStateListener, loads the record through CallerDao and
 * builds the layout. It also sets the "inFScall" flag in the "vfsprefs" preferences, which the
 * end-call and hide buttons and the error path set back to false before exiting.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.io.File;
import java.lang.reflect.Method;

public class OutgoingActivity extends Activity {

	/**
	 * Most fields are static, so they belong to the process rather than to one activity instance,
	 * and they keep their values until the process ends.
	 */
	private static ContactInfo callerInfo = null;
	private static TextView phoneNumberView = null;
	private static Button rejectButton = null;
	private static Button speakerButton = null;
	private static TelephonyManager telephonyManager = null;
	private static CallerDao callerInfoLoader = null;
	/**
	 * Filled from the default display in onCreate and passed to ImageLoader, so the image is sized
	 * to the whole screen.
	 */
	private static float screenHeight = 0,  screenWidth = 0; 
	private static float boundsWidth = 0, boundsHeight = 0;
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static int retryCount = 0;
	private ImageView callerImageView = null;
	private static float scale = 1.0f;
	private static Bitmap callerBitmap = null;
	private static boolean landscape;
	/**
	 * Parsed from the "backcolor" preference and applied to the root layout.
	 */
	int backgroundColor;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		telephonyManager=(TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// With no call in progress the process is killed here and nothing below runs.
		if(telephonyManager.getCallState()==TelephonyManager.CALL_STATE_IDLE){
			Log.v("Outgoing","callstate is 0");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
			// The listener is given this activity and starts receiving call-state changes before
			// any layout is set.
			CallStateListener callStateListener=new CallStateListener(this);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);


			String contactId = null;
			Bundle extras=getIntent().getExtras();
			if(extras!=null)
			{
				// When the intent carries no number, the value left in SharedState from an
				// earlier call is used.
				SharedState.currentNumber=extras.getString("phoneNumber");
			}
			String number=SharedState.currentNumber;
			try{
			 // lookupContactId throws when the number is not in the contacts, and this catch kills
			 // the process, so numbers with no contact never get this screen.
			 contactId=lookupContactId(this,number);
			}catch(Exception e)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			// Window features must be requested before setContentView, which is only called
			// further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN);  

			callerInfoLoader=new CallerDao(OutgoingActivity.this);

			try{
				callerInfo=callerInfoLoader.findByContactId(contactId);

			}

			catch (Exception e) {
				Log.v("Outgoing","selectnameimagepath excep ");

			}
			// The loader is closed whether or not findByContactId threw.
			if (callerInfoLoader!=null) {
				callerInfoLoader.close();
			}




			// If callerInfo is null, neither branch runs, so the activity stays up with no layout.
			// A record without an image path kills the process.
			if (callerInfo!=null){
				if(callerInfo.getImagePath()!=null){

					String name = callerInfo.getName();
					String imagePath =  callerInfo.getImagePath();    



					setContentView(R.layout.caller_form_outgoing);

					phoneNumberView = (TextView) findViewById(R.id.txv_phno_outgoing);
					speakerButton = (Button) findViewById(R.id.btn_speaker_outgoing);
					rejectButton = (Button) findViewById(R.id.btn_reject_outgoing);
					callerImageView = (ImageView) findViewById(R.id.iv_callerImage_outgoing);
					// An alpha of 50 out of 255 keeps the text strip see-through over the image.
					phoneNumberView.setBackgroundColor(Color.argb(50, 255, 250, 205));


					//for name
					if(name!=null)
						phoneNumberView.append(name);

					//for line feed
					phoneNumberView.append("\n");


					//for Phone number
					if(SharedState.currentNumber!=null)
						phoneNumberView.append(SharedState.currentNumber);

					

					OutgoingActivity.callerBitmap = null;
					Display display = getWindowManager().getDefaultDisplay();
					screenHeight = display.getHeight();
					screenWidth = display.getWidth();


					// Set to true only once the full-screen layout is really being shown.
					SharedPreferences prefs=getSharedPreferences("vfsprefs", MODE_PRIVATE);
					SharedPreferences.Editor editor=prefs.edit();
					editor.putBoolean("inFScall",true);
					editor.commit();



					callerImageView.setAdjustViewBounds(true);
					// Together with adjustViewBounds, these limits keep the image inside the
					// screen and keep its aspect ratio.
					callerImageView.setMaxHeight((int) screenHeight);
					callerImageView.setMaxWidth((int) screenWidth);

					SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
					try{
					// The colour is stored as a signed decimal ARGB int. A missing key yields the
					// default string, and a value that will not parse falls back to the same
					// number.
					backgroundColor=Integer.parseInt(pref.getString("backcolor","-4144960"),10);
					}catch(Exception e){
						backgroundColor=-4144960;
					}
					RelativeLayout rel=(RelativeLayout)findViewById(R.id.rel_layout_outgoing);
					rel.setBackgroundColor(backgroundColor);
					
					// Any display mode containing "lan" selects landscape, and that choice is
					// passed to ImageLoader.
					if(callerInfo.getDmode().contains("lan")){
						landscape=true;
					}
					else
						landscape=false;

					if(imagePath != null){
						File file = new File(imagePath);

						// If the image file has gone from storage, an error picture is shown
						// instead of the photo.
						if(file.exists()) { 
							new ImageLoader().display(imagePath, callerImageView, landscape, screenHeight, screenWidth);
						}
						else{
							callerImageView.setImageResource(R.drawable.pictureerror);
						}
					}
					else{
						callerImageView.setImageResource(R.drawable.pictureerror);
					}
				}

				else{
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			}
		}
	}



	/**
	 * Dispatches on the id of the view that was clicked.
	 */
	public void doRequestHandlerOutgoing(View view){

		Class<?> c;
		try {
			// Any failure in the button handling below lands in the catch, which clears the flag
			// and exits.
			switch(view.getId())
			{

			case R.id.btn_speaker_outgoing:
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Toggles the speaker and sets the button's picture to match the new state.
				if(audio.isSpeakerphoneOn()){
					audio.setSpeakerphoneOn(false);
					speakerButton.setBackgroundResource(R.drawable.speaker_off);
				}
				else{
					audio.setSpeakerphoneOn(true);
					speakerButton.setBackgroundResource(R.drawable.speaker);
				}
				break; 


			
			case R.id.btn_reject_outgoing:
				// getITelephony is not public on TelephonyManager and is reached by reflection,
				// for this button only.
				c = Class.forName(telephonyManager.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				ITelephony  telephonyService = (ITelephony) m.invoke(telephonyManager); // Get the internal ITelephony object

				// The flag is cleared and "laststate" is set to IDLE before the call is ended.
				SharedPreferences prefs=getSharedPreferences("vfsprefs", MODE_PRIVATE);
				SharedPreferences.Editor editor=prefs.edit();
				editor.putBoolean("inFScall",false);
				editor.putString("laststate", "IDLE");
				editor.commit();
				
				// Whatever endCall returns, the screen finishes and exits.
				telephonyService.endCall();
				finish();
				// After finish, System.exit ends the whole process, including the static state.
				System.exit(0);
				break;

			// Hide clears the flag and exits but never ends the call, which goes on without this
			// screen.
			case R.id.btn_hide_outgoing:
				SharedPreferences prefs1= getSharedPreferences("vfsprefs", MODE_PRIVATE);
				SharedPreferences.Editor editor1=prefs1.edit();
				editor1.putBoolean("inFScall",false);
				editor1.commit();
				finish();
				System.exit(0);
				break;

			

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			android.util.Log.e("TAG", "FATAL ERROR: could not connect to telephony subsystem");
			android.util.Log.e("TAG", "Exception object: "+e);
			SharedPreferences prefs=getSharedPreferences("vfsprefs", MODE_PRIVATE);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("inFScall",false);
			editor.commit();
			finish();
			System.exit(0);
				}
	}


	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
	    // Only the hardware end-call key is acted on. Returning false reports every key as
	    // unhandled, so normal handling still runs.
	    if (msg.getKeyCode() == KeyEvent.KEYCODE_ENDCALL ) { //only for androids with hardware end-call button
	 			    	finish();
	 			    	System.exit(0);

	    }

	    return false;
	}

	
	
	/**
	 * Looks up the number through PhoneLookup's filter URI and returns the _ID of the first
	 * matching contact. When nothing matches it throws a NullPointerException rather than
	 * returning null, and onCreate depends on that.
	 */
	private String lookupContactId(Context context,String number){
		String contactId = null;
		String[] projection = {ContactsContract.PhoneLookup._ID};
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(contactUri, projection, null, null, null);
		// Only the first row is read when several contacts share the number.
		if (cursor.moveToFirst()) {
			contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (contactId==null) {
			throw new NullPointerException("Number not in phone book");
		}

		return contactId;
	}

}

/*
 * Full-screen incoming-call screen that shows over the lock screen and plays the caller's video.
 * It shows the caller's name, number and an optional photo, and offers answer and decline buttons.
 * onCreate reads the contact from the intent extras and the appearance settings from the default
 * shared preferences. It then picks one of two layouts by the LandButtons setting and sizes the
 * contact and button panels from the display metrics. LandscapeCloseReceiver handles the local
 * close broadcast from onCreate until onDestroy, and the touch listeners and share callback are
 * built with this activity.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.lang.reflect.Method;
import java.util.List;

public class VideoLanscapeActivity extends Activity  {

	View declineButton;
	View acceptButton;
	VCIVideoView videoView;
	boolean photoEnabled;
	/**
	 * Registered for the close action in onCreate and unregistered in onDestroy, so its lifetime
	 * matches the activity's.
	 */
	BroadcastReceiver closeReceiver = new LandscapeCloseReceiver(this);
	private ContactInfo contactInfo;
	private TextView phoneNumberView = null;
	String tag = "VideoLandscapeActivity";
	private int heightPixels;
	private int widthPixels;
	private float density;
	/**
	 * Set from LandButtons; true selects video_lanscape2, leaves the contact panel unsized and
	 * swaps the dimensions given to the buttons panel.
	 */
	private boolean landscapeButtons = false;
	int backColor;
	int textColor;
	/**
	 * Screen width minus 100, with innerWidth 10 less; a 1080 px wide display gives 980 and 970.
	 */
	float contentWidth;
	float innerWidth;
	private float screenWidth;

	boolean hideButtons = false;
	boolean callAnswered = false;
	Integer counter = 0;

	/**
	 * Sets the shared playingFlag and callAnswered, then tries the answering route for the API
	 * level. From O it calls TelecomManager.acceptRingingCall, but only when ANSWER_PHONE_CALLS is
	 * granted, otherwise nothing happens. From LOLLIPOP up to before O it presses the headset hook
	 * on the telecom media session. Below LOLLIPOP it sends ordered media-button broadcasts.
	 * Failures are only logged.
	 */
	final void answerCall() {
		VCIVideoView.playingFlag = true;
		callAnswered = true;
		Log.v("answercall", "in");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if (checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
				TelecomManager tm = (TelecomManager) getSystemService(TELECOM_SERVICE);
				if (tm != null)
					tm.acceptRingingCall();
			}
		}

		if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
			Log.v("answercall", "android 7 ");

			MediaSessionManager manager = (MediaSessionManager) getApplicationContext()
					.getSystemService(MEDIA_SESSION_SERVICE);
			if (manager == null) {
				Log.v("answercall", "null media session ");
			}
			if (manager != null) {
				try {
					// getActiveSessions requires the NotificationReceiverService listener to be
					// enabled; otherwise it throws and the catch below logs the exception.
					List<MediaController> controllers = manager
							.getActiveSessions(new ComponentName(getApplicationContext(), NotificationReceiverService.class));
					Log.v("answercall", "after list");

					// only the first telecom session gets the headset hook press
					for (MediaController controller : controllers) {

						if ("com.android.server.telecom".equals(controller.getPackageName())) {
							Log.v("answercall", "found telecom");
							// A down event followed by an up event makes one complete press of the
							// hook key.
							KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
							KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);

							controller.dispatchMediaButtonEvent(down);
							controller.dispatchMediaButtonEvent(up);
							break;
						}
					}
				} catch (Exception e) {
					Log.v("exception on android 7", e.toString());
				}
			}
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Log.v("answerCall", "fallback");
			try {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON)
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON)
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

				// Each broadcast reaches only receivers holding CALL_PRIVILEGED; the down intent
				// is sent before the up intent.
				sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				Log.v("exception", "fallback exception");
			}
		}
	}

	/**
	 * From P it ends the call through TelecomManager. Below P it invokes the hidden getITelephony
	 * method of TelephonyManager by reflection and calls endCall on the result. If that throws on
	 * O exactly while SharedState.receiverService is set, that service's hangUp is tried instead;
	 * any other failure is only logged.
	 */
	final void endCall() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelecomManager tm = (TelecomManager) getSystemService(TELECOM_SERVICE);
			if (tm != null)
				tm.endCall();
		} else {
			TelephonyManager telephonyManager;
			try {
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The private getITelephony of the runtime TelephonyManager class needs
				// setAccessible before it can be invoked.
				Class<?> c = Class.forName(telephonyManager.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				com.android.internal.telephony.ITelephony telephonyService;
				telephonyService = (com.android.internal.telephony.ITelephony) m.invoke(telephonyManager);
				telephonyService.endCall();
			} catch (Exception e) {
				Log.v("RejectCall", "Exception " + e.toString());
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && SharedState.receiverService != null) {
					SharedState.receiverService.hangUp();
				} else
					Log.v("RejectCall", "mc is null");
			}
		}
	}// end endcall

	/**
	 * contactInfo must already hold the extras, which is why onCreate calls this only after
	 * filling it.
	 */
	protected final void setupVideo(VCIVideoView videoView) {

		videoView.startPlayback(contactInfo, new LandscapeShareCallback(this));

	}

	protected final void releaseVideo(VCIVideoView videoView) {
		videoView.stopIfPlaying();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.v(tag, "oncreate");
		// finish only schedules the close, so onCreate keeps running and the layout and playback
		// below are still set up.
		if (SpeechService.phoneIdle == true) {
			Log.v(tag, "in idle- abort laung");
			finish();
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.evlevio.vfscallertrial.action.close"));
		contactInfo = null;
		screenWidth = 0;
		// requestWindowFeature has to come before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		// These flags show the window over the keyguard, turn the display on and keep it on while
		// the screen is visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		landscapeButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LandButtons", false);
		if (landscapeButtons == true)
			setContentView(R.layout.video_lanscape2);
		else
			setContentView(R.layout.video_lanscape);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		heightPixels = metrics.heightPixels;
		widthPixels = metrics.widthPixels;
		density = metrics.density;

		photoEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("EnableSP", true);
		hideButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HideButtons", false);

		try {
			// Colors are stored as decimal strings of signed ARGB ints; a missing or unparsable
			// value falls back to a fixed default.
			backColor = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("backcolor", "-4144960"), 10);
		} catch (Exception e) {
			backColor = -4144960;
		}

		try {
			textColor = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("textcolor", "-16777216"), 10);
		} catch (Exception e) {
			textColor = Color.BLACK;
		}

		if (contactInfo == null)
			contactInfo = new ContactInfo();
		// A missing or non-numeric contactId makes parseLong throw, and this sits outside any try,
		// as do the other extras reads.
		Long contactId = Long.parseLong(getIntent().getExtras().getString("contactId"));
		contactInfo.setContactId(contactId);
		String name = getIntent().getExtras().getString("displayName");
		contactInfo.setName(name);
		String imagePath = getIntent().getExtras().getString("imagePath");
		contactInfo.setImagePath(imagePath);
		String phoneNumber = getIntent().getExtras().getString("phoneNumber");
		contactInfo.setPhoneNumber(phoneNumber);

		phoneNumberView = (TextView) findViewById(R.id.txv_phno);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		contentWidth = screenWidth - 100;
		innerWidth = contentWidth - 10;

		// Alpha 50 of 255 leaves the text background mostly transparent.
		phoneNumberView.setBackgroundColor(Color.argb(50, 255, 250, 205));
		// The first line shows the contact name and the second the phone number. A null line is
		// skipped, but the newline is always added.
		String callerNumber = contactInfo.getPhoneNumber();
		String callerName = contactInfo.getName();
		phoneNumberView.setTextColor(textColor);
		if (callerName != null)
			phoneNumberView.append(callerName);
		phoneNumberView.append("\n");
		if (callerNumber != null)
			phoneNumberView.append(callerNumber);

		try {
			// view references
			videoView = (VCIVideoView) findViewById(R.id.videoView);
			// Show video
			setupVideo(videoView);
			if (landscapeButtons != true)  {

				LinearLayout contactInfoLayout = (LinearLayout) findViewById(R.id.llContactInfo);
				// In the default layout the contact panel is given heightPixels as width and
				// widthPixels as height.
				contactInfoLayout.setLayoutParams(new FrameLayout.LayoutParams(heightPixels, widthPixels, Gravity.TOP));
			}	
			
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.flPhoto);
			ImageView photoIv = (ImageView) findViewById(R.id.ivPhoto);
			// Load contact photo and show it in a separate ImageView

			Bitmap bmp = null;
			// The photo frame and view are hidden when photos are turned off or no bitmap comes
			// back.
			if (photoEnabled)
				bmp = ContactPhotos.getContactPhoto(this, contactInfo.getContactId());
			if (bmp != null) {
				photoIv.setImageBitmap(bmp);
			} else {
				frameLayout.setVisibility(View.GONE);
				photoIv.setVisibility(View.GONE);
			}

			FrameLayout fl = (FrameLayout) findViewById(R.id.flMain);
			fl.setBackgroundColor(backColor);
			LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
			FrameLayout.LayoutParams params;
			// The panel is 20 px longer than widthPixels on one side; metrics of 1080x1920 give
			// 1100x1920 with LandButtons and 1920x1100 otherwise.
			if (landscapeButtons == true)
				params = new FrameLayout.LayoutParams(widthPixels + 20, heightPixels, Gravity.TOP);
			else
				params = new FrameLayout.LayoutParams(heightPixels, (widthPixels + 20), Gravity.TOP);

			buttonsLayout.setLayoutParams(params);
			// 15 dp of bottom padding in pixels; a density of 3 gives 45.
			int padding = (int) (15 * density);
			buttonsLayout.setPadding(0, 0, 0, padding);

			buttonsLayout.setVisibility(View.VISIBLE);
			acceptButton = findViewById(R.id.iv_accept);
			// With HideButtons set, both buttons are gone and get no touch listeners.
			if (hideButtons == true)
				acceptButton.setVisibility(View.GONE);
			else {
				acceptButton.setVisibility(View.VISIBLE);
				acceptButton.setOnTouchListener(new LandscapeAnswerTouchListener(this, this));
			}

			declineButton = findViewById(R.id.iv_decline);
			if (hideButtons == true)
				declineButton.setVisibility(View.GONE);
			else {
				declineButton.setVisibility(View.VISIBLE);
				declineButton.setOnTouchListener(new LandscapeEndTouchListener(this, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	} // end onCreate

	@Override
	protected void onDestroy() {
		Log.w(tag, "App destroyed");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v(tag, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(tag,"onStart");
	}

	@Override
	protected void onStop() {
		Log.w(tag, "App stopped");
		super.onStop();
	}

}

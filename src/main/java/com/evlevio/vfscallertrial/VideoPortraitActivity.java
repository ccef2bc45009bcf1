/*
 * Portrait form of the full-screen incoming-call screen. It plays the caller's video over the lock
 * screen and shows the name, number and optional photo on a colored background. onCreate locks
 * portrait orientation except on O and reads appearance settings from the default preferences. It
 * fills a static ContactInfo from the intent extras, starts playback and attaches
 * PortraitAnswerTouchListener and PortraitEndTouchListener. PortraitCloseReceiver handles the
 * local close broadcast from onCreate until onDestroy.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.lang.reflect.Method;
import java.util.List;

public class VideoPortraitActivity extends Activity  {

	View declineButton;
	View acceptButton;
	VCIVideoView videoView;
	boolean photoEnabled;
	BroadcastReceiver closeReceiver = new PortraitCloseReceiver(this);
	/**
	 * Static, so all instances share one contact; onCreate nulls it and builds a new one before
	 * setupVideo reads it.
	 */
	private static ContactInfo contactInfo;
	private TextView phoneNumberView = null;
	String tag = "VideoPotraitActivity";

	int backColor;
	int textColor;
	/**
	 * Screen height minus 100, with innerHeight 10 less; a 1920 px tall display gives 1820 and
	 * 1810.
	 */
	float contentHeight;
	float innerHeight;
	private float screenHeight;

	boolean hideButtons = false;
	boolean callAnswered = false;

	/**
	 * Marks the video as playing and the call as answered, then tries one route by API level. From
	 * O it uses acceptRingingCall, and only if ANSWER_PHONE_CALLS is granted. From LOLLIPOP to
	 * before O it presses the headset hook on the telecom media session. Earlier levels get
	 * ordered media-button broadcasts limited to CALL_PRIVILEGED receivers. Errors are only
	 * logged.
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
					// Without the enabled NotificationReceiverService listener this call throws,
					// and the catch below only logs it.
					List<MediaController> controllers = manager
							.getActiveSessions(new ComponentName(getApplicationContext(), NotificationReceiverService.class));
					Log.v("answercall", "after list");

					// only the first telecom session gets the headset hook press
					for (MediaController controller : controllers) {

						if ("com.android.server.telecom".equals(controller.getPackageName())) {
							Log.v("answercall", "found telecom");
							// The down and up events together form one complete press; the loop
							// stops at the first telecom session.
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

				sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				Log.v("exception", "fallback exception");
			}
		}
	}

	/**
	 * From P it uses TelecomManager.endCall. Below P it reflects into TelephonyManager's hidden
	 * getITelephony and calls endCall on the returned interface. Only on O, when that throws and
	 * SharedState.receiverService is set, is hangUp tried as a fallback; other failures are just
	 * logged.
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
				Class<?> c = Class.forName(telephonyManager.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				com.android.internal.telephony.ITelephony telephonyService;
				telephonyService = (com.android.internal.telephony.ITelephony) m.invoke(telephonyManager);
				telephonyService.endCall();
			} catch (Exception e) {
				Log.v("RejectCall", "Exception " + e.toString());
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
					if (SharedState.receiverService != null) {
						SharedState.receiverService.hangUp();
					}
				}
			}
		}
	}// end endcall

	protected final void setupVideo(VCIVideoView videoView) {

		// Needs contactInfo filled from the extras, so onCreate calls it after reading them.
		videoView.startPlayback(contactInfo, new PortraitShareCallback(this));

	}

	protected final void releaseVideo(VCIVideoView videoView) {
		videoView.stopIfPlaying();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.v("VideoPortrait", "oncreate");
		// finish does not stop onCreate, so the setup below still runs for a screen that is
		// already closing.
		if (SpeechService.phoneIdle == true) {
			Log.v("VideoPortrait", "in idle- abort laung");
			finish();
		}
		// On O itself no orientation is requested; every other level asks for portrait.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		contactInfo = null;
		screenHeight = 0;

		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.evlevio.vfscallertrial.action.close"));

		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.video_port);
		// Cleared each time the screen is created; answerCall sets it back to true.
		VCIVideoView.playingFlag = false;

		photoEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("EnableSP", true);
		hideButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HideButtons", false);
		try {
			// Colors are decimal strings of signed ARGB ints; a missing or unparsable value falls
			// back to a fixed default.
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
		// A missing contactId defaults to 1000 instead of throwing. A non-numeric value, or intent
		// extras that are missing entirely, still throw here.
		Long contactId = Long.parseLong(getIntent().getExtras().getString("contactId", "1000"));
		contactInfo.setContactId(contactId);
		String displayName = getIntent().getExtras().getString("displayName");
		contactInfo.setName(displayName);
		String imagePath = getIntent().getExtras().getString("imagePath");
		contactInfo.setImagePath(imagePath);
		String phoneNumber = getIntent().getExtras().getString("phoneNumber");
		contactInfo.setPhoneNumber(phoneNumber);

		phoneNumberView = (TextView) findViewById(R.id.txv_phno);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.port_layout);
		rl.setBackgroundColor(backColor);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		contentHeight = screenHeight - 100;
		innerHeight = contentHeight - 10;

		phoneNumberView.setBackgroundColor(Color.argb(50, 255, 250, 205));
		String callerNumber = contactInfo.getPhoneNumber();
		String callerName = contactInfo.getName();
		phoneNumberView.setTextColor(textColor);
		// The first line is the name and the second the number. A null value is skipped, but the
		// newline is always added.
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
			LinearLayout imageLayout = (LinearLayout) findViewById(R.id.llContactInfo);
			ImageView photoIv = (ImageView) findViewById(R.id.ivPhoto);
			// Load contact photo and show it in a separate ImageView

			Bitmap bmp = null;
			// A contact named Unknown gets no photo lookup, so its photo row is hidden, just as
			// when photos are off or none is found.
			if (photoEnabled && (!contactInfo.getName().equals("Unknown")))
				bmp = ContactPhotos.getContactPhoto(this, contactInfo.getContactId());
			if (bmp != null) {
				photoIv.setImageBitmap(bmp);
			} else {

				imageLayout.setVisibility(View.GONE);
			}

			acceptButton = findViewById(R.id.iv_accept);
			// With HideButtons set, both buttons are gone and get no touch listeners.
			if (hideButtons == true)
				acceptButton.setVisibility(View.GONE);
			else {
				acceptButton.setVisibility(View.VISIBLE);
				acceptButton.setOnTouchListener(new PortraitAnswerTouchListener(this, this));

			}
			declineButton = findViewById(R.id.iv_decline);
			if (hideButtons == true)
				declineButton.setVisibility(View.GONE);
			else {
				declineButton.setVisibility(View.VISIBLE);
				declineButton.setOnTouchListener(new PortraitEndTouchListener(this, this));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	} // end onCreate

	@Override
	protected void onDestroy() {

		Log.w("VideoPortrait", "App destroyed");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("Videoportrait", "onPause");

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v("VideoPortrait", "onResume");

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("VideoPortrait", "onStart");
	}

	@Override
	protected void onStop() {

		Log.w("VideoPortrait", "App stopped");
		super.onStop();
	}

}

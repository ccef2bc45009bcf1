/*
 * Shows a full-screen caller screen over the lock screen for a ringing call, fills it from the
 * launch intent's extras, and offers ways to answer or reject the call. onCreate reads the colours
 * from default preferences and copies the extras into a shared static ContactInfo. It then sizes
 * the caller image to the display and attaches touch listeners, each built with this activity, to
 * the accept and decline views. answerCall and rejectCall choose a mechanism by SDK level, and on
 * Android O rejectCall can fall back to the notification listener that SharedState holds. The
 * close receiver is registered in onCreate and removed in onDestroy.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Full-screen incoming call screen. It is filled from the launch extras contactId, displayName,
 * imagePath, phoneNumber and displmode, and it closes on the local broadcast
 * "com.evlevio.vfscallertrial.action.close".
 */
public class IncomingActivity extends Activity {

    static TelephonyManager telephonyManager = null;

    /**
     * Static, so one ContactInfo is reused across instances and each onCreate overwrites its
     * fields.
     */
    private static ContactInfo contactInfo = null;

    /**
     * Built with this activity. It is registered for the close action in onCreate and unregistered
     * in onDestroy, so each registration has a matching removal.
     */
    BroadcastReceiver closeReceiver = new LocalBroadcastReceiver(this);

    /**
     * ARGB colour ints parsed in onCreate from decimal strings stored in default preferences.
     */
    int textColor;
    int backgroundColor;

    private ImageView callerImageView = null;
    String logTag = "IncomingActivity";
    /**
     * Display size in pixels, set in onCreate and used as the caller image's maximum bounds. It
     * stays at its previous value if reading the display throws.
     */
    private static float screenHeight = 0;
    private static float screenWidth = 0;
    /**
     * Screen height minus 100, with the margin 10 less again. For example, a 1920-pixel-high
     * display gives 1820 and 1810.
     */
    float adjustedHeight;
    float adjustedHeightMargin;
    private static float touchStartY = 0;
    private static float touchStartX = 0;
    private static float scale = 1.0f;

    /**
     * Set and made visible in onCreate, where each view gets its touch listener.
     */
    private static View acceptButton = null;
    static View declineButton = null;

    /**
     * Set to true when answerCall starts. This class never clears it.
     */
    boolean answerInProgress = false;


    private static TextView phoneNumberView = null;
    /**
     * True when the display mode extra contains "lan". It is passed to ImageLoader to choose the
     * image orientation.
     */
    private static boolean isLandscape = false;

    /**
     * Answers the ringing call by one route chosen by SDK level. O and later with
     * ANSWER_PHONE_CALLS granted use TelecomManager.acceptRingingCall. Lollipop through N send a
     * headset-hook press to the telecom media session. Below Lollipop, ordered media-button
     * broadcasts are used. On O or later without the permission nothing is done, and failures are
     * only logged.
     */
    final void answerCall() {
        answerInProgress = true;

        Log.v("answercall", "in");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // answerPhoneCalls only available Android O or later
            // Check ANSWER_PHONE_CALLS before calling
            if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                    checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)) {
                TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    tm.acceptRingingCall();
                }
            } else {
                // This branch is reached on Lollipop to N, and also on O or later without the
                // permission; only the first case does anything.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.v("answercall", "android 7 ");
                    MediaSessionManager mediaSessionManager =
                            (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                    if (mediaSessionManager == null)
                        Log.v("answercall", "null media session ");

                    try {
                        if (mediaSessionManager != null) {
                            // getActiveSessions only works while the named notification listener
                            // is enabled; otherwise it throws a SecurityException, which the catch
                            // below logs.
                            List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(
                                    new ComponentName(getApplicationContext(), NotificationReceiverService.class));
                            Log.v("answercall", "after list");
                            for (MediaController m : mediaControllers) {
                                // Only the session owned by the telecom server package receives
                                // the key. The break stops at the first match, so the press is
                                // sent once.
                                if ("com.android.server.telecom".equals(m.getPackageName())) {
                                    Log.v("answercall", "found telecom");
                                    // A down event followed by an up event makes one complete
                                    // headset-hook press.
                                    m.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                    m.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.v("exception on android 7", e.toString());
                    }
                }
            }
        }

        // This is a separate if rather than an else, so for any SDK level only one of the two
        // blocks runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // send a headset hook press and release as media button broadcasts
            Log.v("answerCall", "fallback");
            try {
                Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT,
                                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT,
                                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                // Only receivers that hold CALL_PRIVILEGED get these ordered broadcasts. Up is
                // sent after down so that the pair forms one press.
                sendOrderedBroadcast(intentDown, "android.permission.CALL_PRIVILEGED");
                sendOrderedBroadcast(intentUp, "android.permission.CALL_PRIVILEGED");
            } catch (Exception e) {
                Log.v("exception", "fallback exception");
            }
        }
    }

    /**
     * Ends the current call. P and later use TelecomManager.endCall; earlier versions use the
     * hidden ITelephony obtained by reflection. If reflection or endCall throws, only Android O
     * falls back to SharedState.receiverService, which sends the dialer hang-up action it
     * captured.
     */
    final void rejectCall() {
        TelecomManager tm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                tm.endCall();
            }
        } else {

            try {
                TelephonyManager tm2 = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // Gets the runtime class of the manager and opens its non-public getITelephony, so
                // that the result can be cast to ITelephony.
                Class c = Class.forName(tm2.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(tm2);
                telephonyService.endCall();
            } catch (Exception e) {
                Log.v("RejectCall", "Exception " + e.toString());
                // Restricted to O, matching the listener, which records dialer actions only on O.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    if (SharedState.receiverService != null) {
                        SharedState.receiverService.hangUp();
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v(logTag, "oncreate");
        // finish() only schedules the close, so the rest of onCreate still runs, including the
        // receiver registration and the layout.
        if (SpeechService.phoneIdle) {
            Log.v(logTag, "in idle- abort laung");
            this.finish();
        }
        // Listens for the close action on the app-local broadcast bus. The matching unregister is
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.evlevio.vfscallertrial.action.close")
        );
        // Hiding Title bar of this activity screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These window settings and the no-title request above must come before setContentView,
        // because requestWindowFeature throws once content is set.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shows the window over the lock screen and dismisses a non-secure keyguard, so the call
        // screen appears at once.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Wakes the screen and keeps it on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.caller_form);

        // The preference holds a signed decimal ARGB string. A missing key yields this default
        // string, and a non-numeric value falls into the catch, which sets the same number.
        String colorString = "-4144960";
        try {
            colorString = PreferenceManager.getDefaultSharedPreferences(this).getString("backcolor", colorString);
            backgroundColor = Integer.parseInt(colorString, 10);
        } catch (Exception e) {
            backgroundColor = -4144960;
        }


        // Same scheme as the background colour, except that an unparsable value falls back to
        // Color.BLACK.
        String textColorString = "-16777216";
        try {
            textColorString = PreferenceManager.getDefaultSharedPreferences(this).getString("textcolor", textColorString);
            textColor = Integer.parseInt(textColorString, 10);
        } catch (Exception e) {
            textColor = Color.BLACK;
        }
        if (contactInfo == null) {
            contactInfo = new ContactInfo();
        }
        // This parse is outside any try. A missing extras bundle, or a missing or non-numeric
        // contactId, throws here and creation stops.
        Long contactId = Long.parseLong(getIntent().getExtras().getString("contactId"));
        contactInfo.setContactId(contactId);
        String name = getIntent().getExtras().getString("displayName");
        contactInfo.setName(name);
        String imagePath = getIntent().getExtras().getString("imagePath");
        contactInfo.setImagePath(imagePath);
        String phoneNumber = getIntent().getExtras().getString("phoneNumber");
        contactInfo.setPhoneNumber(phoneNumber);
        String dMode = getIntent().getExtras().getString("displmode");
        contactInfo.setDmode(dMode);
        phoneNumberView = (TextView) findViewById(R.id.txv_phno);
        callerImageView = (ImageView) findViewById(R.id.iv_callerImage);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rel_layout);
        rl.setBackgroundColor(backgroundColor);
        // A tint with alpha 50 of 255, so the background shows through behind the text.
        phoneNumberView.setBackgroundColor(Color.argb(50, 255, 250, 205));
        phoneNumberView.setTextColor(textColor);

        phoneNumber = contactInfo.getPhoneNumber();
        name = contactInfo.getName();
        // Appends the name, a newline, then the number, skipping a null part. With no name, the
        // number appears on the second line.
        if (name != null) {
            phoneNumberView.append(name);
        }
        phoneNumberView.append("\n");
        if (phoneNumber != null) {
            phoneNumberView.append(phoneNumber);
        }

        try {
            WindowManager wm = getWindowManager();
            @SuppressWarnings("deprecation") Display display = wm.getDefaultDisplay();

            screenHeight = display.getHeight();
            screenWidth = display.getWidth();
            adjustedHeight = screenHeight - 100;
            adjustedHeightMargin = adjustedHeight - 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            callerImageView.setAdjustViewBounds(true);
            callerImageView.setMaxHeight((int) screenHeight);
            callerImageView.setMaxWidth((int) screenWidth);

            // A null display mode throws here, and the catch below then skips the image and both
            // button listeners.
            if (contactInfo.getDmode().contains("lan")) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            String path = contactInfo.getImagePath();
            // A missing path or a file that does not exist shows the error drawable instead of
            // loading the image.
            if ((path == null) || (!new File(path).exists())) {
                callerImageView.setImageResource(R.drawable.pictureerror);
            } else {

                ImageLoader imageLoader = new ImageLoader();
                imageLoader.display(path, callerImageView, isLandscape, screenHeight, screenWidth);

            }

            // The buttons are made visible and wired only inside this try, so any earlier
            // exception in this block leaves them without listeners.
            acceptButton = findViewById(R.id.iv_accept);
            acceptButton.setVisibility(View.VISIBLE);
            AnswerTouchListener answerTouchListener = new AnswerTouchListener(this, this);
            acceptButton.setOnTouchListener(answerTouchListener);

            declineButton = findViewById(R.id.iv_decline);
            declineButton.setVisibility(View.VISIBLE);
            RejectTouchListener rejectTouchListener = new RejectTouchListener(this, this);
            declineButton.setOnTouchListener(rejectTouchListener);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    protected void onDestroy() {
        Log.w(logTag, "App destroyed");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.w(logTag, "App stopped");
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("Videoportrait", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(logTag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(logTag, "onStart");
    }



}

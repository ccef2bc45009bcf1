/*
 * Runs as a foreground service that speaks incoming text messages and, for incoming calls, shows a
 * caller's picture or video. onCreate registers a call-state listener and an SMS receiver. The
 * receiver builds a spoken announcement and feeds it back into onStartCommand as command 5, which
 * creates a TextToSpeech engine; on a successful init, onTtsInit has saveToWav write the text to a
 * WAV file. Command 4 looks up the caller's contact id and reads the caller record through
 * CallerDao. It then picks media and display mode from that record or from the default-video
 * preferences, waits for the in-call screen and launches the matching activity. Every start first
 * checks the trial clock kept in default shared preferences; once the trial has expired, it
 * disables the feature and tells the widget to update.
 */
package com.evlevio.vfscallertrial;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Much of the state is static (contactName, currentRecord, ttsReady, phoneIdle, saveStatus), so it
 * is shared with other classes and kept across service instances in the same process.
 */
public class SpeechService extends Service implements TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Base name of the WAV file that onTtsInit asks saveToWav to write, so each message overwrites
     * the same file.
     */
    private static final String TTS_FILE_NAME = "smsfull";
    static Thread speakerThread;
    private static boolean speechInProgress = false;
    /**
     * Result of the last saveToWav call: 1 when synthesis was requested, 0 when the output folder
     * could not be made.
     */
    private static int saveStatus = 0;
    static boolean ttsReady = false;
    public static boolean phoneIdle = false;
    private static CallerDao callerDb = null;
    /**
     * Set by lookupContactId and read by command 4 as the starting display name, so the lookup
     * must run before it is read.
     */
    private static String contactName = "Unknown";
    private static ContactInfo currentRecord = null;
    final Handler handler = new SpeechServiceHandler(this);
    public Context appContext = null;
    /**
     * Stream volumes read at the start of every non-expired onStartCommand. A ringVolume of 0
     * (silent ringer) mutes the video sound and blocks speech.
     */
    public Integer musicVolume = -1;
    public Integer ringVolume;
    public MediaPlayer player = null;
    public boolean showMedia;
    /**
     * Set by saveToWav to the WAV target; its absolute path also goes into the MediaStore values.
     */
    File outFile;
    AudioManager audioManager = null;
    boolean speakPending = false;
    /**
     * Filled by command 5 before the engine is created and read later by saveToWav after init, so
     * it must be set first.
     */
    private String textToSpeak;
    TelephonyManager telephonyManager = null;
    CallStateListener phoneListener = null;
    TextToSpeech tts;
    IncomingSMSReceiver smsReceiver;
    // Trial period: two days in milliseconds
    public static Long trialPeriodMillis = 172800000L;


    /**
     * Trims the name, then builds <external storage>/vfscaller/<name>.wav; for "smsfull" that is
     * .../vfscaller/smsfull.wav. A blank name returns 0 without touching the engine. An existing
     * file is deleted first so synthesis starts from an empty target.
     */
    private int saveToWav(String fnp) {
        fnp = fnp.trim();
        if (fnp.length()> 0 ) {
            String baseDir= Environment.getExternalStorageDirectory().getPath() + "/vfscaller";

            File extDir = new File(baseDir);
            outFile =  new File(baseDir + "/" + fnp + ".wav");
            Log.v("Speech appl","outfile= " + outFile);
            if (outFile.exists()) {
                outFile.delete();
                Log.v("Speech appl","outfile deleted");
            }

            boolean dirAvail = true;
            // mkdirs runs only when the folder is missing; if it returns false, the status stays 0
            // and no synthesis is requested.
            if (!extDir.exists()) {
                dirAvail = extDir.mkdirs();
            }
            if (!dirAvail) {
                saveStatus = 0;
                // Error
            } else {
                saveStatus = 1;
                String displayName = fnp;


                String myUtteranceID = "savefileaswav";
                // The values describe the WAV for MediaStore as plain audio (not alarm, ringtone,
                // notification or music). They are handed, together with this service, to the
                // UtteranceCompletedListener registered on the engine.
                final ContentValues values = new ContentValues(3);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                values.put(MediaStore.MediaColumns.TITLE, displayName);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
                values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                HashMap<String,String> myHashRender = new HashMap<String,String>();
                myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceID);
                tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this,values));

                // The request is only queued here, so a returned 1 means synthesis was requested,
                // not that the file is written.
                tts.synthesizeToFile(textToSpeak, myHashRender, outFile.getAbsolutePath());
            }
            return saveStatus;
        }
        return 0;
    }




    /**
     * Returns the display name of the first matching contact. It returns the number unchanged when
     * there is no cursor, no row, or the query throws; the SMS receiver uses it for the
     * announcement.
     */
    final  String lookupContactName(Context context, String incomingNumber) {

        String phoneName = incomingNumber;
        Cursor cursor = null;
        try {
            // The number is URI-encoded so characters such as '+' or '#' stay inside one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(incomingNumber));
            String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME};

            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return phoneName;
    }




    /**
     * Returns the contact id for the number and stores the display name, or "Unknown", in
     * contactName. Throws when the number has no contact. Any exception raised here ends in the
     * caller's fallback id "1000".
     */
    private String lookupContactId(Context context, String phnumber) {
        String phonename = null;
        String id = null;
        String[] projection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
        };
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phnumber));
        // When several contacts share the number, the first row wins.
        Cursor contacts = context.getContentResolver().query(uri, projection, null, null, null);


        if (contacts.moveToFirst()) {
            id = contacts.getString(contacts.getColumnIndex(ContactsContract.PhoneLookup._ID));
            phonename = contacts.getString(contacts.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            if (id != null) {
                Log.v("id: ", id);
            } else {
                Log.v("id:", "null");
            }
        }
        if (contacts != null) {
            contacts.close();
        }
        // When a cursor came back, contactName is overwritten for this number before the
        // missing-id case throws, so the caller sees either this contact's name or "Unknown".
        if (phonename != null) {
            SpeechService.contactName = phonename;
        } else {
            SpeechService.contactName = "Unknown";
        }
        if (id == null) {
            throw new java.lang.NullPointerException("Number not in phone book");
        } else {
            return id;
        }
    }




    /**
     * Returns 0 on first run, after storing the current time as installTime. It returns 1 while
     * the trial runs or when the clock reads earlier than installTime, and 2 once the trial has
     * expired. After expiry, installTime is rewritten to 1, a sentinel checked first so later
     * calls return 2 at once. Example: installed at T and called at T plus three days gives a diff
     * of 259200000, above 172800000, so 1 is stored and 2 returned. Only 2 changes what
     * onStartCommand does.
     */
    private int checkTrialStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Long installTime = sp.getLong("installTime", 0);
        final Long STATUS_EXPIRED = Long.valueOf(1);
        final int STATUS_OK = 0;
        final int STATUS_NOTOK = 1;
        final int STATUS_MAX = 2;
        if (installTime.longValue() != STATUS_EXPIRED) {
            if (installTime == 0) {
                Date currentTime = new Date();
                installTime = currentTime.getTime();
                sp.edit().putLong("installTime", installTime).apply();
                return STATUS_OK;
            } else {
                Date currentTime = new Date();
                Long currentTimeMilli = (Long) currentTime.getTime();
                Long diff = currentTimeMilli - installTime;
                // A negative diff means the clock is behind the stored install time; it counts as
                // still inside the trial.
                if (diff >= 0) {
                    if (diff <= trialPeriodMillis) {
                        return STATUS_NOTOK;
                    } else {
                        sp.edit().putLong("installTime", STATUS_EXPIRED).apply();
                    }
                } else {
                    return STATUS_NOTOK;
                }
            }
        }
        return STATUS_MAX;
    }

    /**
     * Handles a TextToSpeech init status. On success it first opens the engine's voice-data check
     * screen, then writes the pending textToSpeak to the WAV file only when ttsReady is set.
     */
    public void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                Intent ttsCheckIntent = new Intent();
                ttsCheckIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                // A Service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                ttsCheckIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ttsCheckIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            Log.e("onINit", "OK initialize TextToSpeech.");

            if (ttsReady) {
                int ttsret = saveToWav(SpeechService.TTS_FILE_NAME);
                if (ttsret == 0) {
                    Log.e("onINit", "Could not create voice file");
                }
            } else {
                Log.e("onINit", "NOTok to run");
            }
        } else {
            Log.e("onINit", "Could not initialize TextToSpeech.");
        }

    }

    /**
     * Sends the app's update action directly to ControlWidget so it can refresh after the enabled
     * setting changes.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent updateIntent = new Intent(context, ControlWidget.class);
        updateIntent.setAction("com.evlevio.vfscallertrial.update");
        context.sendBroadcast(updateIntent);


    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance. It registers the call-state listener, enters the foreground
     * with notification id 1111 and registers the SMS receiver; later start commands repeat none
     * of this.
     */
    @Override
    public void onCreate() {
        Log.v("speechService", "CallInservice-on create");

        appContext = getApplicationContext();
        if (phoneListener == null) {
            phoneListener = new CallStateListener(this, appContext);
        }
        if (telephonyManager == null) {
            telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        }
        if (phoneListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // The id of the channel.
        String CHANNEL_ID = "default2";
        String CHANNEL_NAME = "Channel name2";
        NotificationManager notificationManager = null;
        // Notification channels exist from Android O on. There, the builder's CHANNEL_ID must
        // refer to a channel created here for the foreground notification to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setDescription("Channel description2");
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            } else {
                Log.v("speechserv", "notification manager is null");

            }
        }
        //Creates an explicit intent for an Activity in your app.
        Intent i = new Intent(this, SpeakCallerIDActivity.class);
        // Tapping the foreground notification opens SpeakCallerIDActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("open settings")
                .setCategory("service")
                .setContentIntent(contentIntent);


        startForeground(1111, notificationBuilder.build());



        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Incoming texts reach IncomingSMSReceiver only while the service runs.
        smsReceiver = new IncomingSMSReceiver();
        // The receiver keeps this instance so it can call lookupContactName and onStartCommand on
        // it.
        smsReceiver.service = this;
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("speechService", "CallinService on Destroy");
        // Reverses onCreate: the SMS receiver is unregistered, and call-state callbacks, the
        // speech engine and the media player are stopped before leaving the foreground and
        // removing the notification.
        unregisterReceiver(smsReceiver);
        if (telephonyManager != null) {
            // LISTEN_NONE stops callbacks to the listener before both references are dropped.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            phoneListener = null;
        }

        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            if (player != null) {
                player.stop();
                player.release();
                player=null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
    }

    /**
     * Commands: 2 does nothing, 4 shows caller media, 5 speaks text. A sticky restart delivers a
     * null intent, so command stays -1 and nothing runs. Every path returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = -1;

        Log.v("service", "onStartCOmmand");
        Log.v("service", "flags=" + flags);
        // Retry and redelivery flags are only logged and the command still runs. The SMS receiver
        // passes START_FLAG_REDELIVERY when it calls this method directly.
        if ((flags == START_FLAG_RETRY) || (flags == START_FLAG_REDELIVERY)) {
            Log.v("service", "ignore redelivery?");
        }

        int status = checkTrialStatus();
        // Expired trial: the feature is switched off and the widget refreshed, and no command
        // runs.
        if (status == 2) {
            Log.i("startcmd", "Expired");
            AppPreferences.setVfsEnabled(this, false);
            sendUpdateBroadcast(this);

        } else {
            int ttsreq;

            // Volumes are read before any command so that commands 4 and 5 can check for a silent
            // ringer.
            musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (intent != null) {
                // A missing extra reads as 0, which matches no command.
                command = intent.getIntExtra("Command", 0);
            }

            Log.v("service", "onStartCOmmand i=" + Integer.toString(command));
            if (command == 2) {
                Log.i("answerService", "onStart 2");

            } else if (command == 4) {

                Intent intentvideo = null;


                // command can only be 4 when the intent is non-null, so reading its extras here is
                // safe from null.
                SharedState.currentNumber = intent.getStringExtra("phoneNumber");
                // "1000" is the fallback id when the number has no contact or the lookup throws,
                // and it is then passed to findByContactId as is.
                String contactId = "1000";
                try {
                    contactId = lookupContactId(appContext, SharedState.currentNumber);
                } catch (Exception e) {
                    contactId = "1000";
                    Log.v("IR", "exception from getCOntactid");
                }


                String imagePath = "";
                String mtype = "vid";
                String displayMode;
                String defaultVideoPath = AppPreferences.getDefaultVideo(appContext);
                String defaultVideoMode = AppPreferences.getDefaultVideoMode(appContext);
                boolean defaultVidEnabled = AppPreferences.isDvEnabled(appContext);
                boolean videoEnabled = AppPreferences.isViEnabled(appContext);
                boolean imageEnabled = AppPreferences.isFsEnabled(appContext);
                int voiceVolumeForCall = AppPreferences.getVoiceVolume(appContext);

                displayMode = "por";
                showMedia = false;
                String name = "Unknown";
                Log.v("service", "UnlistedN=" + SpeechService.contactName);
                // name starts as the name the lookup just stored. It is replaced by the record's
                // own name only when that record has its own media path.
                name = SpeechService.contactName;
                mtype = "vid";

                try {
                    // No caller record means nothing is shown. A record without a media path uses
                    // the default video only when the default-video and video preferences are both
                    // on and a default path is set; otherwise the command ends. A record with a
                    // path supplies name, media type and display mode. Early returns still pass
                    // through finally, which closes callerDb.
                    callerDb = new CallerDao(appContext);
                    currentRecord = callerDb.findByContactId(contactId);
                    if (currentRecord != null) {
                        imagePath = currentRecord.getImagePath();
                        if ((imagePath == null) || (imagePath.isEmpty())) {
                            Log.v("service","trying default video");
                            if (defaultVidEnabled && videoEnabled)  {
                                if (!defaultVideoPath.equals("")) {

                                    imagePath = defaultVideoPath;
                                    // Any default mode containing "lan" plays in landscape; every
                                    // other value plays in portrait.
                                    if (defaultVideoMode.contains("lan")) {
                                        displayMode = "lan";
                                    } else {
                                        displayMode = "por";

                                    }
                                    showMedia = true;
                                    mtype = "vid";



                                } else {
                                    return START_STICKY;
                                }
                            } else {
                                return START_STICKY;
                            }

                        } else {

                            String pname = currentRecord.getName();
                            if (pname != null) {
                                Log.v("name: ", pname);
                            }
                            name = pname;

                            if (imagePath != null) {
                                Log.v("imagePath: ", imagePath);
                            }
                            mtype = currentRecord.getMtype();
                            displayMode = currentRecord.getDmode();
                        }

                        callerDb.close();
                    } else {
                        return START_STICKY;
                    }
                    // showMedia is recomputed from the media type and its preference: "pic" needs
                    // the full-screen image setting, "vid" needs the video setting. A default
                    // video has type "vid" with video enabled, so it passes.
                    showMedia = false;
                    if ((mtype.contains("pic")) && (imageEnabled)) {
                        showMedia = true;
                    } else if ((mtype.contains("vid")) && (videoEnabled)) {
                        showMedia = true;
                    }


                } catch (Exception e) {
                    // Any failure while reading the record leaves showMedia false, so nothing is
                    // launched.
                    e.printStackTrace();
                    callerDb.close();
                    showMedia = false;

                } finally {
                    callerDb.close();
                }


                if (showMedia) {
                    if (mtype.contains("pic")) {
                        intentvideo = new Intent(appContext, IncomingActivity.class);


                    } else {
                        int voiceVolume = 0;
                        // Video sound goes through the music stream at (max / 5) × voice setting,
                        // using integer division. A max of 15 with setting 3 gives 9, and a max of
                        // 16 also gives 3 × 3 = 9. With the ringer at 0 the video plays muted.
                        if (ringVolume!=0) {
                            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            voiceVolume =(maxVol/5)*voiceVolumeForCall;
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceVolume, 0 /* flags */);
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        }

                        // A display mode matching neither "lan" nor "por" leaves intentvideo null,
                        // so nothing starts.
                        if (displayMode.contains("lan")) {
                            intentvideo = new Intent(getApplicationContext(), VideoLanscapeActivity.class);


                        } else if (displayMode.contains("por")) {
                            intentvideo = new Intent(this, VideoPortraitActivity.class);
                        }
                    }
                    if (intentvideo != null) {
                        int phoneStateIdle = 0;
                        int k=0;
                        // Before Lollipop, the top task is polled up to 8 times, 300 ms apart
                        // (about 2.4 s), waiting for the in-call screen so the media opens over
                        // it. If one of this app's media activities is already on top, the command
                        // ends without launching again. An empty task list ends the wait without a
                        // launch.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                            // Wait for the in-call screen to come to the front
                            for (k = 0; k < 8; k++) {
                                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                                if ((taskInfo == null) || (taskInfo.size() <= 0)) {
                                    Log.v("service", "no gettasks");
                                    phoneStateIdle = 0;
                                    break;

                                }
                                String currentActivityName = taskInfo.get(0).topActivity.getClassName();
                                Log.v("service", "task=" + currentActivityName);

                                if (currentActivityName.endsWith("VideoLanscapeActivity") ) {
                                    return START_STICKY;
                                }
                                if (currentActivityName.endsWith("VideoPortraitActivity") ) {
                                    return START_STICKY;
                                }
                                if (currentActivityName.endsWith("IncomingActivity") ) {
                                    return START_STICKY;
                                }
                                if ((currentActivityName.endsWith("InCallScreen"))||(currentActivityName.endsWith("InCallActivity"))) {
                                    phoneStateIdle = 1;
                                    break;
                                }


                                SystemClock.sleep(300);
                            }


                        } else {
                            // From Lollipop on, getRunningTasks no longer reports other apps'
                            // tasks, so a fixed 2400 ms wait, the same as the longest poll,
                            // replaces it. The sleep blocks the thread this method runs on for
                            // that time.
                            Log.v("service","Lollipop and up - just go to sleep");
                            SystemClock.sleep(2400);
                            phoneStateIdle = 1;
                        }
                        if (phoneStateIdle == 1) {
                            Log.v("service","dialer found k="+ Integer.toString(k));
                            // If phoneIdle is set, the call is treated as over after the wait, and
                            // the media is not launched.
                            if (phoneIdle) {
                                Log.v("service", "in idle- abort laung");
                            } else {
                                // The extras carry what the media activity needs. CLEAR_TOP reuses
                                // an instance already in the stack, and NEW_TASK is needed when
                                // starting from a service.
                                intentvideo.putExtra("displmode", displayMode);
                                intentvideo.putExtra("phoneNumber", SharedState.currentNumber);
                                intentvideo.putExtra("displayName", name);
                                intentvideo.putExtra("imagePath", imagePath);
                                intentvideo.putExtra("contactId", contactId);
                                intentvideo.putExtra("volume", voiceVolumeForCall);
                                intentvideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentvideo);
                            }
                        }
                    }
                }


            } else if (command == 5) {


                // Speech needs a ringer that is not silent and ttsReady set. textToSpeak is stored
                // here so saveToWav can read it after init.
                if ((ringVolume != 0) && (ttsReady)) {
                    textToSpeak = intent.getStringExtra("TextToSpeak");
                    Log.v("Speak app", "onStartCOmmand to play:" + textToSpeak);

                    ttsreq = AppPreferences.getVoiceVolume(appContext);
                    // A voice volume of 0 turns speech off. A new engine is created for each
                    // message, and its init callback leads to the synthesis; an engine still left
                    // from an earlier message is shut down first.
                    if (ttsreq != 0) {
                        Log.v("Speach appl ", "Music " + Integer.toString(musicVolume) + "Ring " + Integer.toString(ringVolume));
                        TtsInitListener listener = new TtsInitListener(this);
                        if (tts != null) tts.shutdown();
                        tts = new TextToSpeech(this, listener);


                    }

                }

            }

        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        Log.v("speechService", "onTaskRemoved");
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        restartServiceIntent.putExtra("Command",2);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmService!=null) {
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent);
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.compareTo("end of speech ID") == 0) {
            speechInProgress = false;
            Log.v("service", "onUttecompleted");
        }
    }


    /**
     * Registered by onCreate with service set; turns a received SMS into a spoken announcement
     * through command 5.
     */
    public static class IncomingSMSReceiver extends BroadcastReceiver {

        SpeechService service;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("service","on SMS Received");
            // When an SMS arrives, the system calls this method. It passes the SMS in an extra bundle, using pdus.

            // Retrieve the SMS data from the bundle.
            Bundle bundle = intent.getExtras();
            // Nothing is spoken unless text announcements are enabled and ttsReady is set.
            if (AppPreferences.isTextEnabled(context) && ttsReady) {
                boolean textBodyEnabled = AppPreferences.isTextBodyEnabled(context);
                if (bundle != null) {
                    // Get the incoming SMS. The bundle returns an array of PDU (protocol data units) objects - one for each segment of the message.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        SmsMessage[] messages = new SmsMessage[pdus.length];

                        // The loop runs one pass past the last PDU. Passes 0 to n-1 decode each
                        // segment, and pass n builds the announcement from all of them. A segment
                        // that fails to decode breaks out before that pass, so the message is not
                        // spoken.
                        for (int i = 0; i <= pdus.length; i++) {
                            if (i < pdus.length) {
                                try {
                                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            } else {
                                // Get the sender's SMS number.
                                String smsOrigNumber = messages[0].getOriginatingAddress();
                                String contactName = service.lookupContactName(context, smsOrigNumber);
                                String textMessagetoSpeak = "New text message from  " + contactName + ".                 ";
                                if (textBodyEnabled) {
                                    // A long message comes in several segments, read in order.
                                    String textMsgBody = "";
                                    for (SmsMessage message : messages)
                                        textMsgBody = textMsgBody + message.getMessageBody();
                                    textMessagetoSpeak = textMessagetoSpeak + textMsgBody;
                                }

                                Intent cmdIntent = new Intent(context, SpeechService.class);
                                cmdIntent.putExtra("Command", 5);
                                cmdIntent.putExtra("TextToSpeak", textMessagetoSpeak);


                                // The command runs by calling onStartCommand directly on the
                                // stored instance rather than through startService. It therefore
                                // runs at once on this thread with startId 1, and the redelivery
                                // flag only adds a log line.
                                service.onStartCommand(cmdIntent,START_FLAG_REDELIVERY,1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}

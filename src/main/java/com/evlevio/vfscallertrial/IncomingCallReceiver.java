/*
 * Reacts to outgoing-call and phone-state broadcasts by starting SpeechService with numbered
 * commands. An outgoing-call broadcast saves the number and an outgoing flag in the private
 * "vfsprefs" preferences. Each phone-state broadcast compares its state with the "laststate"
 * stored there, so repeated states are ignored. When RINGING follows IDLE, the number is looked up
 * in the system contacts and then in CallerDao, and SpeechService is asked to show the saved
 * picture or video, or the default video when that is enabled. OFFHOOK stops speech after ringing
 * and handles full-screen dialing, while IDLE resets the stored flags. State lives in these
 * preferences and in SharedState.currentNumber, because a receiver object does not persist between
 * broadcasts.
 */
package com.evlevio.vfscallertrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;

public class IncomingCallReceiver extends BroadcastReceiver {

    private static ContactInfo contactInfo = null;

    private static Intent intent = null;

    /**
     * Overwritten from the CIDRepeat preference on every broadcast.
     */
    private static Integer repeatCount = 1;
    /**
     * Reloaded from preferences before each comparison, so the static value only carries state
     * within one broadcast.
     */
    private static String lastState = "nothing";
    private static Boolean outGoingCall = false;

    /**
     * Set by lookupContactId to the matched display name, or "Unknown" when there is no match. It
     * becomes displayName for the default video when the contact is in the phone book but has no
     * saved media.
     */
    private static String contactName = "Unknown";
    private static CallerDao contactLookup = null;
    private static boolean lookupFailed = false;
    /**
     * Set when the saved media type matches an enabled feature. Only then is command 4 sent for
     * the contact's own media.
     */
    private boolean mediaFound;



    /**
     * Returns the contact display name for the number. It falls back to the number itself when
     * nothing matches or the query throws, and the finally block closes the cursor on every path.
     */
    private String lookupDisplayName(Context context, String number)
    {

        String name = number;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
    
    

    /**
     * Starts SpeechService with command 1, carrying the text, repeat count and volume as extras.
     */
    private void speakText(Context context, String text, int repeatCount, int volume, boolean isOutgoing, boolean mode) {

        // Launch speech service to read the string
        Intent intentService = new Intent(context, SpeechService.class);

        intentService.putExtra("Command", 1);
        intentService.putExtra("TextToSpeak", text);
        intentService.putExtra("RepeatCount", repeatCount);
        intentService.putExtra("volume", volume);
        context.startService(intentService);


    }
    /**
     * Command 2 carries no other extras and is sent when a ringing call goes off-hook.
     */
    private void stopSpeech(Context context, boolean isOutgoing) {

        Intent intentService = new Intent(context, SpeechService.class);

        intentService.putExtra("Command",2);
        context.startService(intentService);

    }

    /**
     * Returns the _ID of the first PhoneLookup match and stores that match's display name in
     * contactName. When there is no match it throws NullPointerException, which both callers treat
     * as "not in contacts".
     */
    private String lookupContactId(Context context, String number) {

        String contactId = null;
        String projection[] = new String[] { ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
        };

        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String name = null;
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            if (contactId != null)
                Log.v("id: ", contactId);
            else Log.v("id:", "null");
        }
        if (cursor != null)
            cursor.close();

        // contactName is updated before the throw below, so a miss still resets it to "Unknown".
        if (name != null)
            contactName = name;
        else contactName = "Unknown";
        if (contactId == null) {
            throw new NullPointerException("Number not in phone book");
        }
        return contactId;
    }


    @Override
    public void onReceive(Context context, Intent intentIn) {


        Bundle extras = intentIn.getExtras();

        String action = intentIn.getAction();
        // All four feature switches are read on each broadcast. Visuals, full-screen and
        // full-screen dialing default to on; the default video defaults to off.
        boolean enableVi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableVi", true);
        boolean enableFS = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableFS", true);
        boolean enableFSDialing = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableFSD", true);
        boolean enableDV = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableDV", false);

        // Both values are stored as strings. A non-numeric value throws out of onReceive before
        // any action is handled.
        repeatCount = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CIDRepeat", "1"));
        Integer voiceVolume = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("voiceVolume", "4"));

        // For an outgoing call, only the number and the outGoing flag are saved; the OFFHOOK
        // broadcast that follows reads them back.
        if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL" )) {
            String outgoingNumber = intentIn.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (outgoingNumber!=null) {
                Log.v("outgoing number", outgoingNumber);
            }

            SharedState.currentNumber = intentIn.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            SharedPreferences prefs = context.getSharedPreferences("vfsprefs",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("outGoing", true);
            editor.putString("Gphone", SharedState.currentNumber);
            // commit writes synchronously, so the next broadcast reads the new values.
            editor.commit();
        }

        else if (extras == null || (!intentIn.hasExtra("state")))

        {
            if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {

            }

        } else {
            String state = extras.getString("state");
            Log.w("IR DEBUG State", state);
            String phoneRinging = TelephonyManager.EXTRA_STATE_RINGING;
            String phoneIdle = TelephonyManager.EXTRA_STATE_IDLE;
            String phoneOffHook = TelephonyManager.EXTRA_STATE_OFFHOOK;

            SharedPreferences prefs = context.getSharedPreferences("vfsprefs",
                    Context.MODE_PRIVATE);

            // With no stored state, the previous state counts as IDLE.
            lastState = prefs.getString("laststate", "IDLE");
            Log.v("IncoReceiver", "laststate=" + lastState);

            // A state equal to the stored one is ignored. For example, a second RINGING broadcast
            // for the same call does not start the media again.
            if (state.equals(lastState)) {

                Log.v("IncoReceiver", "same state as last");
            } else if (state.equals("OFFHOOK")) {
                prefs = context.getSharedPreferences("vfsprefs",
                        Context.MODE_PRIVATE);


                outGoingCall = prefs.getBoolean("outGoing", false);
                lastState = prefs.getString("laststate", "IDLE");
                SharedState.currentNumber = prefs.getString("Gphone", "empty");

                // A call answered while ringing stops the spoken caller ID.
                if (lastState.equals("RINGING")) {

                        stopSpeech(context, false);
                }
                // The new state is saved before the dialing branch, so a following IDLE or RINGING
                // compares against OFFHOOK.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("laststate", state);
                editor.commit();
                // Full-screen dialing runs only when the preceding outgoing-call broadcast set the
                // flag and the setting is on. The flag and the number are cleared first, so a
                // later OFFHOOK does not repeat it.
                if (outGoingCall && enableFSDialing) {
                    outGoingCall = false;

                    SharedPreferences outPrefs = context.getSharedPreferences("vfsprefs",
                            Context.MODE_PRIVATE);
                    editor = outPrefs.edit();
                    editor.putBoolean("outGoing", false);
                    editor.putString("Gphone", "empty");
                    editor.commit();
                    Log.v("IR","dialing detected ");
                    // lookup caller and find image in db
                    // and play in current call form
                    String id = null;

                    try {
                        // A dialed number that is not in contacts throws, and the whole process is
                        // killed, so nothing is shown.
                        id = lookupContactId(context, SharedState.currentNumber);
                    }
                    catch (Exception e) {
                        Log.v("IR", "exception from getCOntactid outcall");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    try {
                        contactLookup = new CallerDao(context);

                        contactInfo = contactLookup.findByContactId(id);
                        if (contactInfo == null) {

                        } else {

                            if(contactInfo.getImagePath() != null) {

                                // Only pictures are shown for outgoing calls. Command 4 carries
                                // the real number with fixed placeholder strings for the name,
                                // image path and contact id.
                                if (contactInfo.getMtype().contains("pic")) {
                                    Intent intentService = new Intent(context, SpeechService.class);

                                    intentService.putExtra("Command", 4);
                                    intentService.putExtra("mtype", "out");
                                    intentService.putExtra("dmode", "por");
                                    intentService.putExtra("phoneNumber", SharedState.currentNumber); //we already know it
                                    intentService.putExtra("displayName", "noname");
                                    intentService.putExtra("imagePath", "nouri");
                                    intentService.putExtra("contactId", "900");
                                    context.startService(intentService);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        contactLookup.close();

                    }
                    if(contactLookup != null) {
                        contactLookup.close();

                    }

                }

            } else if (state.equals(phoneRinging) )   {
                // phone is ringing
                outGoingCall = false;

                // The ringing number comes from the incoming_number extra and may be absent.
                SharedState.currentNumber = extras.getString("incoming_number");

                SharedPreferences sharedPrefs  = context.getSharedPreferences("vfsprefs",
                        Context.MODE_PRIVATE);
                boolean fsCall = sharedPrefs.getBoolean("inFScall", false);

                lastState = sharedPrefs.getString("laststate", "IDLE");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("outGoing", false);
                editor.putString("laststate", state);
                // When there is no number, the literal "empty" is stored, the same marker used
                // elsewhere for a cleared number.
                if (SharedState.currentNumber != null)
                    editor.putString("Gphone", SharedState.currentNumber);
                else editor.putString("Gphone", "empty");

               // Ringing after any state other than IDLE means a second call or a re-ring. If a
               // full-screen call is active, its flag is cleared and the process is killed.
               if (!lastState.contains("IDLE")) {

                   Log.v("InCallRecv", "Ringing while not idle");
                    if (fsCall) {
                    // ringing from  fullscreen call so terminate this
                    // new ringing means either call waiting or rejected fullscreen with ringing again
                    editor.putBoolean("inFScall", false);
                    editor.commit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
        } else {
            // old state was idle so get on with it
            editor.commit();
            if (SharedState.currentNumber != null)
                Log.v("Incoming phoneNumber: ", SharedState.currentNumber);
            String defaultVideo = AppPreferences.getDefaultVideo(context);
            String defaultVideoMode = AppPreferences.getDefaultVideoMode(context);
            String id = null;
            // lookup incoming call in contacts and
            // if available then play video or picture to it
            try {
                // A number that is not in contacts throws, and the catch below handles the
                // default-video path.
                id = lookupContactId(context, SharedState.currentNumber);
            } catch (Exception e) {
                Log.v("IR", "exception from getCOntactid");

                // not in contacts so play defaultvideo if there is one
                if (enableDV) {
                    // The default video starts only when a path is configured. The "land" mode
                    // maps to "lan" and any other mode to "por", with fixed name and id strings.
                    // The return skips the app database lookup.
                    if (!defaultVideo.equals("")) {
                        Intent intentService = new Intent(context, SpeechService.class);

                        intentService.putExtra("Command", 4);
                        intentService.putExtra("mtype", "vid");
                        if (defaultVideoMode.contains("land"))
                            intentService.putExtra("dmode", "lan");
                        else
                            intentService.putExtra("dmode", "por");
                        intentService.putExtra("phoneNumber", SharedState.currentNumber); //we already know it
                        intentService.putExtra("displayName", "Unknown");
                        intentService.putExtra("imagePath", defaultVideo);
                        intentService.putExtra("contactId", "800");
                        intentService.putExtra("volume", voiceVolume);
                        Log.v("IR", "about to start default video");
                        context.startService(intentService);
                    }

                }
                return;
            }
            try {

                contactLookup = new CallerDao(context);

                // null means the contact has no record in the app database.
                contactInfo = contactLookup.findByContactId(id);
                if (contactInfo == null) {
                    // not saved in app db  or db error so do the defaults
                } else {
                    // found in contacts and saved in db
                    String path;
                    // Only records with a saved path are handled here; the others fall through to
                    // the defaults check below.
                    if (contactInfo.getImagePath() != null) {
                        lastState = state;
                        String name = contactInfo.getName();
                        if (name != null)
                            Log.v("name: ", name);

                        path = contactInfo.getImagePath();

                        if (path != null)
                            Log.v("imagePath: ", path);
                        String mtype = contactInfo.getMtype();
                        String dmode = contactInfo.getDmode();
                        // Closed as soon as the fields are read; the finally block closes it as
                        // well.
                        contactLookup.close();
                        Intent intentService = new Intent(context, SpeechService.class);

                        intentService.putExtra("Command", 4);
                        mediaFound = false;
                        // A picture takes precedence when mtype contains "pic" and full-screen is
                        // on. For example, mtype "vid" with EnableVi off leaves mediaFound false,
                        // and since the path is set, the defaults check below also sends nothing.
                        if (mtype.contains("pic") && enableFS) {
                            intentService.putExtra("mtype", "pic");
                            mediaFound = true;
                        } else if (mtype.contains("vid") && enableVi) {
                            intentService.putExtra("mtype", "vid");
                            mediaFound = true;
                        }
                        if (mediaFound) {
                            if (dmode.contains("lan"))
                                intentService.putExtra("dmode", "lan");
                            else
                                intentService.putExtra("dmode", "por");
                            intentService.putExtra("phoneNumber", SharedState.currentNumber);
                            intentService.putExtra("displayName", contactInfo.getName());
                            intentService.putExtra("imagePath", contactInfo.getImagePath());
                            intentService.putExtra("contactId", id);
                            intentService.putExtra("volume", voiceVolume);
                            context.startService(intentService);
                            // Returning here still runs the finally close and skips the defaults.
                            return;
                        }
                    }

                }
            } catch (Exception e) {
                lookupFailed = false;
                e.printStackTrace();
                contactLookup.close();
            } finally {
                contactLookup.close();
            }
            // if we got here with no saved media then either lookup failed or it was not saved in db
            // so use the defaults
            if (contactInfo == null || contactInfo.getImagePath() == null) {
                if (enableDV) {

                    if (!defaultVideo.equals("")) {
                        Intent intentService = new Intent(context, SpeechService.class);

                        intentService.putExtra("Command", 4);
                        intentService.putExtra("mtype", "vid");
                        if (defaultVideoMode.contains("land"))
                            intentService.putExtra("dmode", "lan");
                        else
                            intentService.putExtra("dmode", "por");
                        intentService.putExtra("phoneNumber", SharedState.currentNumber); //we already know it
                        intentService.putExtra("displayName", contactName);
                        intentService.putExtra("imagePath", defaultVideo);
                        intentService.putExtra("contactId", id);
                        intentService.putExtra("volume", voiceVolume);

                        Log.v("IR", "about to start default video");
                        context.startService(intentService);
                    }
                }
           }
       }
    }
            else if (state.equals("IDLE") || state.equals(phoneIdle) || state.equals(phoneOffHook)) {
                // end call or hangup

                outGoingCall = false;
                // When the call ends, the outgoing flag, the stored state and the full-screen flag
                // are reset, so the next ringing is treated as a fresh call.
                SharedPreferences sharedPrefs = context.getSharedPreferences("vfsprefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("outGoing", false);
                editor.putString("laststate", state);
                editor.putBoolean("inFScall", false);
                editor.commit();
            }

        }

    }
}

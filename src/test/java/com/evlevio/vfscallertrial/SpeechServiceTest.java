/*
 * Robolectric tests of SpeechService: an incoming SMS broadcast is spoken through a shadowed
 * TextToSpeech, and the service runs in the foreground and schedules its own restart. pdu() builds
 * raw SMS-DELIVER bytes so the service parses them as if from the radio, and announce() steps the
 * engine's callbacks by hand and returns the text handed to synthesizeToFile. ContactsStandIn
 * supplies sender names and is emptied before each test.
 */
package com.evlevio.vfscallertrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.evlevio.vfscallertrial.host.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {
	Application app;
	ServiceController<SpeechService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		ContactsStandIn.clear();
		// The service is created before each test, so its notification and player exist when the
		// tests read them.
		service = Robolectric.buildService(SpeechService.class).create();
	}

	/** A GSM SMS-DELIVER PDU from a national number, with a 7-bit text. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No service-centre address, then a first octet of 0x04 for an SMS-DELIVER.
		out.write(0);
		out.write(0x04);
		// The address length counts digits, not bytes; 0x81 is the type of address, not the
		// international 0x91.
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per byte, low nibble first, with an F filler for an odd count:
		// "5551234" becomes 55 15 32 F4.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		// Protocol id 0 and coding 0, the default 7-bit alphabet, then a 7-byte timestamp.
		out.write(0);
		out.write(0);
		out.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7);
		// The user data length counts characters, not bytes.
		out.write(body.length());
		int acc = 0, bits = 0;
		// Each character's low 7 bits are appended to acc and whole bytes are written as they
		// fill: "Hi" (0x48, 0x69) gives C8, then 34 for the 6 leftover bits.
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				out.write(acc & 0xff);
		}
		if (bits > 0)
			out.write(acc & 0xff);
		return out.toByteArray();
	}

	/** Sends an SMS broadcast, a PDU for each segment; returns what the engine was asked to synthesize, or null. */
	String announce(String from, String... segments) throws Exception {
		Object[] pdus = new Object[segments.length];
		for (int i = 0; i < segments.length; i++)
			pdus[i] = pdu(from, segments[i]);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Each segment is its own PDU; "format" tells the parser the PDUs are 3GPP.
		sms.putExtra("pdus", pdus);
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// No TextToSpeech instance means the service did not try to speak.
		if (tts == null)
			return null;
		ShadowTextToSpeech engine = shadowOf(tts);
		// Init success starts synthesis; the id given to onDone below must be the utterance id the
		// service uses for its wav file.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		String text = engine.getLastSynthesizeToFileText();
		// The wav file is played once the engine has written it.
		engine.getUtteranceProgressListener().onDone("savefileaswav");
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 5 s for the service's speaker thread, which plays the file.
		SpeechService.speakerThread.join(5000);
		assertNotNull(service.get().player);
		// Reset so the next call sees only a new engine.
		ShadowTextToSpeech.reset();
		return text;
	}

	@Test
	public void smsIsAnnouncedWithSenderNameAndOptionallyItsText() throws Exception {
		// The ringer is not silent.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ContactsStandIn.add(7, "Ann", "5551234", null);
		// The sender's name comes from the contacts lookup; the text is left out unless
		// EnableSMSBody is on.
		assertEquals("New text message from  Ann.                 ", announce("5551234", "Hello"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EnableSMSBody", true).commit();
		// An unknown sender is read as its number, and the two segments are joined.
		assertEquals("New text message from  5550000.                 Hello there", announce("5550000", "Hello ", "there"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EnableSMS", false).commit();
		// With EnableSMS off no engine is made, so announce returns null.
		assertNull(announce("5551234", "Hello"));
	}

	@Test
	public void runsInForegroundAndRestartsAfterItsTaskIsRemoved() {
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("open settings", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SpeakCallerIDActivity.class.getName(), opens.getComponent().getClassName());

		service.get().onTaskRemoved(null);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// Robolectric's clock does not move by itself, so the alarm is exactly 5000 ms after now
		// on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
		assertEquals(SpeechService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmOpensDummyActivityWhichStartsTheService() {
		// AlarmReceiver opens dummyActivity, which finishes in onCreate and starts SpeechService
		// with Command 2.
		new AlarmReceiver().onReceive(app, new Intent());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(dummyActivity.class.getName(), opened.getComponent().getClassName());

		dummyActivity activity = Robolectric.buildActivity(dummyActivity.class, opened).create().get();
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SpeechService.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("Command", 0));
	}
}

/*
 * Each test saves callers as a contact row plus a CallerDao row, then moves the phone through call
 * states with callState. That sets the telephony shadow, hands IncomingCallReceiver the
 * PHONE_STATE intent and forwards every queued service start to the one SpeechService built in
 * setUp. The activity that SpeechService asks for is then built from its intent and inspected.
 * Background tasks run inline, so decoding finishes inside execute, but results posted back still
 * need the main looper idled.
 */
package com.evlevio.vfscallertrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;
import com.evlevio.vfscallertrial.host.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;

/**
 * The call path as the phone drives it: call states through the telephony shadow, PHONE_STATE and
 * NEW_OUTGOING_CALL broadcasts through IncomingCallReceiver, its commands through SpeechService,
 * and the screen that SpeechService starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPathTest {
	Application app;
	TelephonyManager telephony;
	/**
	 * Created once per test and given every command in turn, so whatever the service holds carries
	 * across calls within a test.
	 */
	ServiceController<SpeechService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		telephony = app.getSystemService(TelephonyManager.class);
		// Registered under the contacts authority, so the app's contact queries during a call read
		// the rows saveCaller adds.
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		ContactsStandIn.clear();
		// AsyncTask background work runs on the calling thread; onPostExecute is still posted to
		// the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only created here; each command reaches it through startCommand in deliverCommands.
		service = Robolectric.buildService(SpeechService.class).create();
	}

	static File mediaFile(String name) throws Exception {
		// A real 40 by 30 PNG, so BitmapFactory can decode it; tests also pass its path where a
		// video is expected.
		File file = File.createTempFile(name, ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A phone contact with its caller row saved, as the contacts screen's add leaves it. */
	static void saveCaller(long id, String name, String number, String mtype, String dmode, String path) {
		ContactsStandIn.add(id, name, number, null);
		ContactInfo info = new ContactInfo();
		info.setContactId(id);
		info.setName(name);
		info.setPhoneNumber(number);
		info.setImagePath(path);
		info.setMtype(mtype);
		info.setDmode(dmode);
		CallerDao dao = new CallerDao(RuntimeEnvironment.getApplication());
		dao.insert(info);
		dao.close();
	}

	/** The phone's call state changes and its PHONE_STATE broadcast reaches the receiver. */
	void callState(int state, String extraState, String number) {
		// The shadow's state is set first, so code that queries TelephonyManager while handling
		// the broadcast sees the same state.
		shadowOf(telephony).setCallState(state, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		// Called directly rather than sent, so the receiver runs synchronously inside this call.
		new IncomingCallReceiver().onReceive(app, intent);
		deliverCommands();
	}

	/** What the receiver asked of SpeechService reaches the running service. */
	void deliverCommands() {
		Intent command;
		// Drains every queued service start in order; a command that starts another service is
		// picked up by the same loop.
		while ((command = shadowOf(app).getNextStartedService()) != null)
			service.withIntent(command).startCommand(0, 2);
	}

	/** The last screen SpeechService started, built from its intent; null when none. */
	<T extends Activity> T startedScreen(Class<T> type) {
		Intent last = null, next;
		// Earlier starts are discarded; only the last started activity is built.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			last = next;
		if (last == null)
			return null;
		assertEquals(type.getName(), last.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so its views exist when it
		// returns.
		return Robolectric.buildActivity(type, last).setup().get();
	}

	/** The screen as the phone shows it: in the orientation that its manifest entry asks for. */
	<T extends Activity> T shownScreen(Class<T> type) throws Exception {
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0);
		// The landscape qualifier is set before the build, so layouts resolve as on a turned
		// phone; it stays in effect for the rest of the test.
		if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			RuntimeEnvironment.setQualifiers("+land");
		T screen = startedScreen(type);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The view, drawn through the FlipLayout that holds it, lies whole inside the window. */
	static void assertWhollyShown(View view) throws Exception {
		View flip = view;
		// Walks up to the nearest FlipLayout, so the view must sit inside one.
		while (!(flip instanceof FlipLayout))
			flip = (View) flip.getParent();
		RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
		// Adds each left and top offset up to the FlipLayout, which puts the view's rectangle in
		// the FlipLayout's coordinates: a 100 by 50 view at left 10, top 20 becomes 10,20 to
		// 110,70.
		for (View v = view; v != flip; v = (View) v.getParent())
			bounds.offset(v.getLeft(), v.getTop());
		Field drawMatrix = FlipLayout.class.getDeclaredField("drawMatrix");
		drawMatrix.setAccessible(true);
		((Matrix) drawMatrix.get(flip)).mapRect(bounds);
		int[] at = new int[2];
		flip.getLocationInWindow(at);
		// Shifts by the FlipLayout's place in the window, so the bounds and the window share one
		// origin.
		bounds.offset(at[0], at[1]);
		View window = view.getRootView();
		assertTrue(bounds.toString(), new RectF(0, 0, window.getWidth(), window.getHeight()).contains(bounds));
	}

	static String text(Activity activity) {
		// The caller line of the call screens' layouts, read as name, newline, number.
		return ((TextView) activity.findViewById(R.id.txv_phno)).getText().toString();
	}

	@Test
	public void ringingPictureContactOpensPictureScreen() throws Exception {
		File picture = mediaFile("ann");
		saveCaller(7, "Ann", "5551234", "pic", "por", picture.getPath());
		// A ring from a number with a picture row in mode "por" leads SpeechService to
		// IncomingActivity.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");

		IncomingActivity screen = startedScreen(IncomingActivity.class);
		// Lets the picture task's posted result reach the ImageView.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann\n5551234", text(screen));
		ImageView image = screen.findViewById(R.id.iv_callerImage);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The decoded picture, scaled up to the screen.
		assertEquals(picture.getPath(), shadowOf(shadowOf(shown).getCreatedFromBitmap()).getCreatedFromPath());
	}

	@Test
	public void videoContactsOpenTheirOrientationsScreenAtTheTrimMarks() throws Exception {
		String path = mediaFile("clip").getPath();
		// Trim marks live in "pospref" under the media path plus "s" and "e"; 2000 and 7000 give
		// markStart 2000 and markDuration 7000 minus 2000, which is 5000.
		app.getSharedPreferences("pospref", Context.MODE_PRIVATE).edit()
				.putInt(path + "s", 2000).putInt(path + "e", 7000).commit();
		saveCaller(7, "Ann", "5551234", "vid", "por", path);
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");

		VideoPortraitActivity portrait = startedScreen(VideoPortraitActivity.class);
		assertEquals("Ann\n5551234", text(portrait));
		assertEquals("file://" + path, shadowOf(portrait.videoView).getVideoURIString());
		assertEquals(2000, portrait.videoView.markStart);
		assertEquals(5000, portrait.videoView.markDuration);
		// Once prepared, playback starts at the start mark.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		// Calls the view's prepared listener by hand with a player that is already prepared.
		shadowOf(portrait.videoView).getOnPreparedListener().onPrepared(player);
		// The seek to the start mark completes through the main looper, so the looper is idled
		// before the position and playing state are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(player, portrait.videoView.mediaPlayer);
		assertEquals(2000, player.getCurrentPosition());
		assertTrue(player.isPlaying());

		// Each new ring follows an idle state, as after a finished call on a phone.
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5551234");
		saveCaller(8, "Bob", "5557777", "vid", "lan", path);
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5557777");
		// Built under the landscape qualifier, since the button checks depend on the landscape
		// layout.
		VideoLanscapeActivity landscape = shownScreen(VideoLanscapeActivity.class);
		assertEquals("Bob\n5557777", text(landscape));
		assertNotNull(landscape.findViewById(R.id.llContactInfo));
		assertWhollyShown(landscape.findViewById(R.id.iv_accept));
		assertWhollyShown(landscape.findViewById(R.id.iv_decline));

		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5557777");
		// With LandButtons on, the landscape screen is expected to have no contact info block.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LandButtons", true).commit();
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5557777");
		landscape = startedScreen(VideoLanscapeActivity.class);
		assertNull(landscape.findViewById(R.id.llContactInfo));
		// The marks are keyed by path, so Bob's row for the same file gets the same 2000 start.
		assertEquals(2000, landscape.videoView.markStart);
	}

	@Test
	public void videoThatFailsToPlayClosesItsScreen() throws Exception {
		saveCaller(7, "Ann", "5551234", "vid", "por", mediaFile("broken").getPath());
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		VideoPortraitActivity screen = startedScreen(VideoPortraitActivity.class);
		assertFalse(screen.isFinishing());
		// The error listener is called by hand; its report has to end with the screen finishing
		// through the view's error callback.
		shadowOf(screen.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownCallerGetsTheDefaultVideoOnlyWhenEnabled() throws Exception {
		String path = mediaFile("default").getPath();
		app.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).edit()
				.putString("defvideo", path).putString("defvidmode", "land").commit();
		// The default video is set, but EnableDV is off by default, so a number with no contact
		// opens no screen.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		assertNull(startedScreen(VideoLanscapeActivity.class));

		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5550000");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EnableDV", true).commit();
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		VideoLanscapeActivity screen = startedScreen(VideoLanscapeActivity.class);
		// An unknown number is shown under the name "Unknown", in the landscape screen that the
		// stored mode "land" selects.
		assertEquals("Unknown\n5550000", text(screen));
		assertEquals("file://" + path, shadowOf(screen.videoView).getVideoURIString());
	}

	@Test
	public void dialingPictureContactShowsPictureScreen() throws Exception {
		saveCaller(7, "Ann", "5551234", "pic", "por", mediaFile("ann").getPath());
		Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		dial.putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234");
		// The dial broadcast supplies the number, because the OFFHOOK state that follows carries
		// null; anything it queues for the service goes out with the next callState.
		new IncomingCallReceiver().onReceive(app, dial);
		callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);

		IncomingActivity screen = startedScreen(IncomingActivity.class);
		assertEquals("Ann\n5551234", text(screen));
	}

	@Test
	public void callGoingIdleClosesTheScreen() throws Exception {
		saveCaller(7, "Ann", "5551234", "pic", "por", mediaFile("ann").getPath());
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		IncomingActivity screen = startedScreen(IncomingActivity.class);

		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5551234");
		// The close reaches the screen through the main looper, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void answerAndDeclineCloseTheScreen() throws Exception {
		// Granted before any touch, so answering and declining run with ANSWER_PHONE_CALLS held.
		shadowOf(app).grantPermissions(android.Manifest.permission.ANSWER_PHONE_CALLS);
		saveCaller(7, "Ann", "5551234", "pic", "por", mediaFile("ann").getPath());
		// One ACTION_DOWN event is enough, because both listeners act on any event.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		for (int button : new int[] { R.id.iv_accept, R.id.iv_decline }) {
			callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
			IncomingActivity screen = startedScreen(IncomingActivity.class);
			screen.findViewById(button).dispatchTouchEvent(touch);
			assertTrue(screen.isFinishing());
			// Each pass ends the call, so the next pass rings anew.
			callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5551234");
		}

		// A screen launched with no picture path shows the error picture and still declines.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		// All extras are strings, contactId included, and no picture path is given.
		Intent bare = new Intent(app, IncomingActivity.class).putExtra("contactId", "7")
				.putExtra("displayName", "Ann").putExtra("phoneNumber", "5551234").putExtra("displmode", "por");
		IncomingActivity screen = Robolectric.buildActivity(IncomingActivity.class, bare).setup().get();
		ImageView image = screen.findViewById(R.id.iv_callerImage);
		assertEquals(R.drawable.pictureerror, shadowOf(image.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.iv_decline).dispatchTouchEvent(touch);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void outgoingScreenShowsPictureContactAndClosesWhenIdle() throws Exception {
		saveCaller(7, "Ann", "5551234", "pic", "por", mediaFile("ann").getPath());
		// Set before the screen is built, so any call state it reads at creation is OFFHOOK.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent intent = new Intent(app, OutgoingActivity.class).putExtra("phoneNumber", "5551234");
		OutgoingActivity screen = Robolectric.buildActivity(OutgoingActivity.class, intent).setup().get();
		assertEquals("Ann\n5551234", ((TextView) screen.findViewById(R.id.txv_phno_outgoing)).getText().toString());
		// inFScall is on while the screen is up, and the end of the test expects it off once the
		// call ends.
		assertTrue(app.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getBoolean("inFScall", false));

		// On a phone whose hidden telephony interface cannot be reached, the speaker still toggles.
		Field phone = OutgoingActivity.class.getDeclaredField("telephonyManager");
		phone.setAccessible(true);
		// The field is static, so it is set with a null target; an empty TelephonyManager subclass
		// takes its place.
		phone.set(null, new TelephonyManager(app) {});
		screen.findViewById(R.id.btn_speaker_outgoing).performClick();
		assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
		assertFalse(screen.isFinishing());

		// The shadow reports the new state to registered listeners at once, so the screen is
		// finishing without any looper idle.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(screen.isFinishing());
		assertFalse(app.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getBoolean("inFScall", true));
	}
}

/*
 * Robolectric tests that drive the contact list screen's add, delete and edit buttons through
 * their dialogs and the contact and media pickers, then check the toasts, the list rows and what
 * CallerDao stores; the help screen and the video trim editor are tested as well. Contacts come
 * from ContactsStandIn, registered under the contacts authority and emptied around every test
 * because its list is static. The helpers share the screen and activity fields, so open() or
 * trim() must run before click, choose or answer. Each UI step ends by running the main looper, so
 * toasts, dialogs and posted work are done before the asserts read them.
 */
package com.evlevio.vfscallertrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;
import com.evlevio.vfscallertrial.host.ContactsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {
	ActivityController<FScontactsActivity> screen;
	FScontactsActivity activity;

	@Before
	public void setUp() {
		// Queries the screen sends to the contacts authority now reach ContactsStandIn's in-memory
		// list.
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		ContactsStandIn.clear();
		// Paused AsyncTasks run their background work on the calling thread, so a task started by
		// a click has finished by the time the click helper returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ContactsStandIn.clear();
	}

	private void open() {
		// setup() takes the activity through create, start, resume and visible, so its list and
		// buttons are ready to click.
		screen = Robolectric.buildActivity(FScontactsActivity.class).setup();
		activity = screen.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void choose(int item) {
		// Uses the dialog shown last, so it must follow the click that opened that dialog; item is
		// the zero-based index in its list.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker started last covers the screen, then returns data as the phone does. */
	private Intent answer(Uri data) {
		// Each call takes the next pending request, so two answer() calls in a row first answer
		// the contact picker and then the media picker it leads to.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no picker started", request);
		// Stopping and restarting around receiveResult delivers the result while the screen is
		// stopped and then resumes it, the order a device uses when a picker returns.
		screen.pause().stop();
		screen.restart();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(data));
		screen.resume();
		idle();
		return request.intent;
	}

	private List<String> rows() {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<>();
		// Each item is cast to String, so the adapter must hold the row text, for example "Ann
		// (pic por)\n5551234".
		for (int i = 0; i < list.getCount(); i++)
			rows.add((String) list.getItemAtPosition(i));
		return rows;
	}

	private static File media(String suffix) throws Exception {
		// A real, empty temporary file, so the path the screen stores exists; the suffix sets only
		// its extension.
		return File.createTempFile("media", suffix);
	}

	private static List<ContactInfo> stored() {
		// A new CallerDao is opened on the application and closed after reading; tests index the
		// result in the order the contacts were saved.
		CallerDao dao = new CallerDao(RuntimeEnvironment.getApplication());
		@SuppressWarnings("unchecked")
		List<ContactInfo> all = dao.getAll();
		dao.close();
		return all;
	}

	/** add: contact picker, then media picker of the chosen kind; a repeat is refused; abort does nothing. */
	@Test
	public void addsPictureAndVideoContactsOnce() throws Exception {
		ContactsStandIn.add(7, "Ann", "5551234", null);
		ContactsStandIn.add(8, "Bob", "5559876", null);
		open();
		File picture = media(".png"), video = media(".mp4");

		click(R.id.btn_add);
		choose(1);
		// The first answer picks contact 7 from the contact picker, and the screen then opens the
		// media picker.
		assertEquals(Intent.ACTION_PICK, answer(ContactsStandIn.contactUri(7)).getAction());
		assertEquals("image/*", answer(Uri.fromFile(picture)).getType());
		assertEquals("Contact saved successfully", ShadowToast.getTextOfLatestToast());

		click(R.id.btn_add);
		choose(0);
		answer(ContactsStandIn.contactUri(8));
		assertEquals("video/*", answer(Uri.fromFile(video)).getType());
		assertEquals(List.of("Ann (pic por)\n5551234", "Bob (vid por)\n5559876"), rows());
		assertEquals(picture.getPath(), stored().get(0).getImagePath());
		assertEquals(video.getPath(), stored().get(1).getImagePath());

		// Adding Ann again, even with another kind and file, is refused, and her stored path is
		// still the picture.
		click(R.id.btn_add);
		choose(1);
		answer(ContactsStandIn.contactUri(7));
		answer(Uri.fromFile(video));
		assertEquals("Contact already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(picture.getPath(), stored().get(0).getImagePath());

		click(R.id.btn_add);
		choose(2);
		// Aborting starts no picker, so nothing is pending and the list keeps its two rows.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(2, rows().size());
	}

	/** delete removes the checked row only; delete and edit with nothing checked ask for a selection. */
	@Test
	public void deletesCheckedContact() {
		CallPathTest.saveCaller(7, "Ann", "5551234", "pic", "por", "/a.png");
		CallPathTest.saveCaller(8, "Bob", "5559876", "pic", "por", "/b.png");
		open();

		// Row 1 is Bob; only the checked row is deleted.
		activity.getListView().setItemChecked(1, true);
		click(R.id.btn_del);
		assertEquals("Contact deleted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Ann (pic por)\n5551234"), rows());

		// Reset so the earlier success toast cannot pass the next assertion.
		ShadowToast.reset();
		click(R.id.btn_del);
		// The expected text keeps its leading and trailing spaces exactly.
		assertEquals("   Select contact first  ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows().size());
		ShadowToast.reset();
		click(R.id.btn_edit);
		assertEquals("   Select contact first  ", ShadowToast.getTextOfLatestToast());
		// No dialog was shown in this test, so edit with nothing checked stops before its menu.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** edit: "change picture" stores the newly picked file; "change to portait" turns the row to por; the name is not read as the type. */
	@Test
	public void editsMediaAndOrientation() throws Exception {
		// Ann's stored name already holds "(vid por)" while her kind is pic and her orientation
		// lan, so the rows show the kind comes from the stored fields, not from the name.
		CallPathTest.saveCaller(7, "Ann (vid por)", "5551234", "pic", "lan", "/old.png");
		CallPathTest.saveCaller(8, "Bob", "5559876", "pic", "por", "/b.png");
		open();
		File picture = media(".jpg");

		activity.getListView().setItemChecked(0, true);
		click(R.id.btn_edit);
		// Item 0 changes the media; as the kind is pic the screen asks for an image, and one
		// picker answer is enough because the contact stays the same.
		choose(0);
		assertEquals("image/*", answer(Uri.fromFile(picture)).getType());
		assertEquals("Contact image updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(picture.getPath(), stored().get(0).getImagePath());
		assertEquals("/b.png", stored().get(1).getImagePath());

		activity.getListView().setItemChecked(0, true);
		click(R.id.btn_edit);
		choose(1);
		// Item 1 turns Ann from lan to por; her name and kind stay, so the row reads "Ann (vid
		// por) (pic por)".
		assertEquals(List.of("Ann (vid por) (pic por)\n5551234", "Bob (pic por)\n5559876"), rows());
	}

	/** A download picked as a document whose id is not a number gives no path, so the picker's other ways are tried. */
	@Test
	public void downloadsDocumentWithoutNumericIdGivesNoPath() {
		String authority = "com.android.providers.downloads.documents";
		// A provider for the downloads document authority with a PROVIDER_INTERFACE intent filter
		// lets DocumentsContract.isDocumentUri, which looks for such a provider, treat the URI
		// below as a document.
		ProviderInfo downloads = new ProviderInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.name = "DownloadStorageProvider";
		downloads.authority = authority;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(downloads);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
				new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		// The id "msf:42" has a prefix, so it is not a number, and getPathFromUri must return null
		// rather than fail.
		assertNull(FScontactsActivity.getPathFromUri(RuntimeEnvironment.getApplication(),
				DocumentsContract.buildDocumentUri(authority, "msf:42")));
	}

	@Test
	public void helpShowsTextAndCloses() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.helptext)).getText().toString();
		// The help text is rendered, so its heading shows as text and no "<h3>" tag is left.
		assertTrue(text.contains("Getting started"));
		assertFalse(text.contains("<h3>"));
		help.findViewById(R.id.helpclose).performClick();
		assertTrue(help.isFinishing());
	}

	/**
	 * Duration in milliseconds given to every trimmed file; in the tests below seek-bar progress
	 * works as a percentage of it, so 25 is 50000 ms ("0:00:50") and 75 is 150000 ms ("0:02:30").
	 */
	private static final int LENGTH = 200000;

	ActivityController<EditVideoActivity> editorScreen;

	/** Starts the trim editor on a fresh file and lets the surface appear, as the window does. */
	private EditVideoActivity trim(String path) {
		// Registers the duration with no preparation delay, so the shadow player can prepare the
		// path at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
				.putExtra("videopath", path);
		editorScreen = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
		EditVideoActivity editor = editorScreen.get();
		// Robolectric creates no surface by itself, so the editor's surface callbacks are fired by
		// hand.
		surface(editor, true);
		return editor;
	}

	/** The editor's surface appears or goes away, as its window does. */
	private static void surface(EditVideoActivity editor, boolean created) {
		SurfaceView surface = editor.findViewById(R.id.videoView);
		// Every callback on the view's holder is called with the view's own holder; idle() then
		// runs what they post.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			if (created)
				callback.surfaceCreated(surface.getHolder());
			else
				callback.surfaceDestroyed(surface.getHolder());
		idle();
	}

	/** Sent to the background and brought back, the editor plays its video again. */
	@Test
	public void trimPlaysAgainAfterComingBack() throws Exception {
		EditVideoActivity editor = trim(media(".mp4").getPath());
		// The order follows a device: the activity stops, then its surface goes; on return it
		// resumes before the surface comes back.
		editorScreen.pause().stop();
		surface(editor, false);
		editorScreen.restart().resume();
		surface(editor, true);
		assertTrue(editor.mediaPlayer.isPlaying());
	}

	/**
	 * The marker buttons read the seek bar's current progress, so it is set before the click.
	 */
	private static void mark(EditVideoActivity editor, int progress, int button) {
		((SeekBar) editor.findViewById(R.id.cropseekbar)).setProgress(progress);
		editor.findViewById(button).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The timer follows playback; markers come from the seek bar; an end not after the start is refused. */
	@Test
	public void trimSavesMarkersInOrder() throws Exception {
		String path = media(".mp4").getPath();
		EditVideoActivity editor = trim(path);
		// 3200 ms of playback shows "0:00:03": the timer shows whole seconds and drops the 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertEquals("0:00:03", text(editor, R.id.croptimer));
		SharedPreferences pref = editor.getSharedPreferences("pospref", 0);

		// Start at 75 (150000 ms) and end at 25 (50000 ms) put the end before the start, so save
		// refuses, writes neither key and leaves the editor open.
		mark(editor, 75, R.id.setmarkerone);
		mark(editor, 25, R.id.setmarkertwo);
		editor.findViewById(R.id.save).performClick();
		assertEquals("End position can not be lower than start position", ShadowToast.getTextOfLatestToast());
		assertFalse(pref.contains(path + "s") || pref.contains(path + "e"));
		assertFalse(editor.isFinishing());

		mark(editor, 25, R.id.setmarkerone);
		mark(editor, 75, R.id.setmarkertwo);
		assertEquals("0:00:50", text(editor, R.id.markerone));
		assertEquals("0:02:30", text(editor, R.id.markertwo));
		editor.findViewById(R.id.save).performClick();
		// Markers are stored in "pospref" under the file path plus "s" for start and "e" for end,
		// in milliseconds.
		assertEquals(50000, pref.getInt(path + "s", -1));
		assertEquals(150000, pref.getInt(path + "e", -1));
		assertTrue(editor.isFinishing());
	}

	/** Saved markers show on opening; clear unsets both and save then forgets them. */
	@Test
	public void trimClearForgetsMarkers() throws Exception {
		String path = media(".mp4").getPath();
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pospref", 0);
		// 65000 ms and 125000 ms are shown on opening as 0:01:05 and 0:02:05.
		pref.edit().putInt(path + "s", 65000).putInt(path + "e", 125000).commit();
		EditVideoActivity editor = trim(path);
		assertEquals("0:01:05", text(editor, R.id.markerone));
		assertEquals("0:02:05", text(editor, R.id.markertwo));

		editor.findViewById(R.id.clear).performClick();
		assertEquals("Not Set", text(editor, R.id.markerone));
		assertEquals("Not Set", text(editor, R.id.markertwo));
		// With both markers unset, save removes both keys rather than writing them, and still
		// closes the editor.
		editor.findViewById(R.id.save).performClick();
		assertFalse(pref.contains(path + "s") || pref.contains(path + "e"));
		assertTrue(editor.isFinishing());
	}
}

package com.evlevio.vfscallertrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;
import com.evlevio.vfscallertrial.host.ContactsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CallPathTest {
	Application app;
	ServiceController<SpeechService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		ContactsStandIn.clear();
	}

	@After
	public void tearDown() {
		ContactsStandIn.clear();
	}

	@Test
	public void ringingPictureContactOpensPictureScreen() throws Exception {
		File picture = File.createTempFile("ann", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ContactsStandIn.add(7, "Ann", "5551234", null);
		ContactInfo info = new ContactInfo();
		info.setContactId(7L);
		info.setName("Ann");
		info.setPhoneNumber("5551234");
		info.setImagePath(picture.getPath());
		info.setMtype("pic");
		info.setDmode("por");
		CallerDao dao = new CallerDao(app);
		dao.insert(info);
		dao.close();

		service = Robolectric.buildService(SpeechService.class).create();
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ring.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ring.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
		new IncomingCallReceiver().onReceive(app, ring);
		Intent command = shadowOf(app).getNextStartedService();
		System.out.println("command " + command + " " + command.getExtras());
		Intent screen = shadowOf(app).getNextStartedActivity();
		System.out.println("screen " + screen + " " + (screen == null ? null : screen.getExtras()));
	}
}

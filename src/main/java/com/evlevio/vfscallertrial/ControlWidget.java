/*
 * Drives a home-screen widget whose single button shows and toggles the enabled flag kept by
 * AppPreferences, starting or stopping SpeechService to match. Taps on the button come back to
 * this same class as an "onoff" broadcast, which onReceive handles. onReceive also handles an
 * "update" action that only redraws the icon, and an "update2" action that re-runs onUpdate for
 * every placed widget. refreshWidget, called per widget id from onUpdate, rebuilds the views and
 * also restarts the service whenever the flag is on.
 */
package com.evlevio.vfscallertrial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class ControlWidget extends AppWidgetProvider {
	/**
	 * Builds a complete view set for one widget id, binds the button, and pushes it, so it can be
	 * called repeatedly without leftovers.
	 */
	private void refreshWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId){
		Log.i("**************", "onUpdate ===========================");


		RemoteViews remote_views = new RemoteViews(context.getPackageName(),R.layout.wlayout);

		Intent iOnOff = new Intent(context, ControlWidget.class);
		iOnOff.setAction("com.evlevio.vfscallertrial.onoff");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every widget instance share one pending
		// broadcast, whose extras are replaced on each call.
		PendingIntent piOnOff = PendingIntent.getBroadcast(context, 0, iOnOff, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.bt_onoff, piOnOff);	

		 // Each refresh restarts the service with Command 2 while enabled; from Android O on, the
		 // foreground variant is used because starting a plain service from the background is
		 // restricted.
		 if (AppPreferences.isVfsEnabled(context)){
				Intent callintent = new Intent(context,SpeechService.class);
				callintent.putExtra("Command", 2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
					context.startForegroundService(callintent);
				}else{
					context.startService(callintent);
				}

			 }

		if (AppPreferences.isVfsEnabled(context)) {
			remote_views.setImageViewResource(R.id.bt_onoff, R.drawable.onicon);
		} else {
			remote_views.setImageViewResource(R.id.bt_onoff, R.drawable.officon);
		}	
		remote_views.setTextViewText(R.id.appwidget_text, "videoId Trial");
		appWidgetManager.updateAppWidget(appWidgetId, remote_views);
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wlayout);
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fresh views: only the icon and click binding set below are pushed afterwards, to every
		// instance at once.
		RemoteViews remote_views = new RemoteViews(context.getPackageName(),R.layout.wlayout);
		Log.i("**************", "onReceive"+intent.getAction());

		if (intent.getAction().equals("com.evlevio.vfscallertrial.onoff")) {
			Log.i("**************", "on off widget received");

			// Toggle: the stored flag is the source of truth, so the icon and the service follow
			// whatever it currently says.
			if (AppPreferences.isVfsEnabled(context)) {
				remote_views.setImageViewResource(R.id.bt_onoff,
						R.drawable.officon);
				// The flag is cleared before stopping the service, so a refresh that runs
				// meanwhile will not start it again.
				AppPreferences.setVfsEnabled(context, false);
				Intent speechintent = new Intent(context,
						SpeechService.class);
				speechintent.putExtra("Command", 2);
				context.stopService(speechintent);
			} else {
					// While isFirstInstall reports true, enabling is refused with the expiry
					// toast, the flag stays off and no service is started.
					if (AppPreferences.isFirstInstall(context)) {
						Toast.makeText(context, "Trial Version has expired",
								Toast.LENGTH_LONG).show();
					} else {
						remote_views.setImageViewResource(R.id.bt_onoff,
								R.drawable.onicon);
						AppPreferences.setVfsEnabled(context, true);
						Intent callintent = new Intent(context,
								SpeechService.class);
						callintent.putExtra("Command", 2);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							context.startForegroundService(callintent);
						} else {
							context.startService(callintent);
						}
					}
				}


			} else if (intent.getAction().equals("com.evlevio.vfscallertrial.update")) {
				// Redraws the icon from the stored flag only; the service is left untouched.
				if (AppPreferences.isVfsEnabled(context)) {
					remote_views.setImageViewResource(R.id.bt_onoff, R.drawable.onicon);
				} else {
					remote_views.setImageViewResource(R.id.bt_onoff, R.drawable.officon);
				}
			} else if (intent.getAction().equals("com.evlevio.vfscallertrial.update2")) {

			Log.i("on recive","on update");

			// Re-runs the full per-widget refresh, which also restarts the service if enabled, and
			// then still falls through to the shared push below.
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName widgetComponent = new ComponentName(context,ControlWidget.class);
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			onUpdate(context,widgetManager,widgetIds);

		} else {
				// Any other action, including the system widget updates, goes to the base class,
				// which dispatches to onUpdate; the return skips the shared push.
				super.onReceive(context, intent);
				return;
			}

			// Shared by the three custom actions: the click must be bound again, because these
			// views replace the whole widget content.
			Intent iOnOff = new Intent(context, ControlWidget.class);
			iOnOff.setAction("com.evlevio.vfscallertrial.onoff");
			PendingIntent piOnOff = PendingIntent.getBroadcast(context, 0,
					iOnOff, PendingIntent.FLAG_UPDATE_CURRENT);
			remote_views.setOnClickPendingIntent(R.id.bt_onoff, piOnOff);

			AppWidgetManager appManager = AppWidgetManager.getInstance(context);
			ComponentName me = new ComponentName(context, ControlWidget.class);
			appManager.updateAppWidget(me, remote_views);

		}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int widgetId : appWidgetIds) {
			refreshWidget(context,appWidgetManager, widgetId);
		}
}
}

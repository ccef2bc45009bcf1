/*
 * A notification listener that, on Android O only, watches the dialer apps' notifications and
 * keeps the PendingIntents behind their hang-up, decline and answer actions. The constructor
 * publishes the instance in SharedState.receiverService. On O, when the ITelephony route throws,
 * IncomingActivity.rejectCall calls hangUp, which sends the most recently captured hang-up intent.
 */
package com.evlevio.vfscallertrial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.KITKAT)
@SuppressLint("OverrideAbstract")
public class NotificationReceiverService extends NotificationListenerService{
    /**
     * Each matching notification replaces these; they stay null until a matching one is posted.
     */
    private PendingIntent hangupIntent, answerIntent;

    public NotificationReceiverService() {
        super();
        Log.v("NotificationListener", "Notificationservice new");
        SharedState.receiverService = this;
    }

    /**
     * Sends the captured hang-up action. If none has been seen, it only logs, and a send failure
     * is printed and swallowed.
     */
    public void hangUp() {
        try {
            if (hangupIntent == null ){
                Log.v("NotificationListener", "hangup intent is null 2");
            }
            else hangupIntent.send();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            String packageName = sbn.getPackageName();
            try {
                if ("com.android.dialer".equals(packageName) || "com.google.android.dialer".equals(packageName))
                {
                    Notification mNotification = sbn.getNotification();

                    Notification.Action[] actions = mNotification.actions;
                    if (actions != null) {
                        for (Notification.Action action : actions) {
                            String label = String.valueOf(action.title);
                            // Action titles are compared case-insensitively with these exact
                            // English labels. A decline action and a hang-up action share one
                            // slot, and the later one wins.
                            if ("hang up".equalsIgnoreCase(label) || "decline".equalsIgnoreCase(label)) {
                                Log.v("NotificationListener", "hangup intent");
                                hangupIntent = action.actionIntent;
                            } else if ("answer".equalsIgnoreCase(label)) {
                                Log.v("NotificationListener", "answer intent");
                                answerIntent = action.actionIntent;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.v("NotificationListener", "notific exception" + e.toString() );
            }
        }
    }

}

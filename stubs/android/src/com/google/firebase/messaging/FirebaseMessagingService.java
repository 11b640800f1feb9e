// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which can't be had here (push
// service): a plain stand-in written from the app's calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives push messages. A message arrives as a start intent: its string extras are the data
 * map, except EXTRA_NOTIFICATION_TITLE / EXTRA_NOTIFICATION_BODY, which make it a notification
 * message. Each one is handed to onMessageReceived on the main thread, then the service stops
 * itself.
 */
public class FirebaseMessagingService extends Service {
    public static final String EXTRA_NOTIFICATION_TITLE = "com.google.firebase.messaging.notification.title";
    public static final String EXTRA_NOTIFICATION_BODY = "com.google.firebase.messaging.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(toMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String title = null;
        String body = null;
        boolean notification = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (EXTRA_NOTIFICATION_TITLE.equals(key)) {
                    title = value == null ? null : value.toString();
                    notification = true;
                } else if (EXTRA_NOTIFICATION_BODY.equals(key)) {
                    body = value == null ? null : value.toString();
                    notification = true;
                } else if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        return new RemoteMessage(data, notification ? new RemoteMessage.Notification(title, body) : null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

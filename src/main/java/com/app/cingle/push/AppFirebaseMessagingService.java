/*
 * Turns incoming FCM messages that carry a data payload into local notifications. The data map is
 * converted to JSON and handed to a new NotificationHandler marked FOREGROUND_PUSH. Title and body
 * come from the notification part when one is present, and otherwise from the data's "title" and
 * "mensaje" keys. A message with an empty data map is dropped, even when it carries a
 * notification.
 */
package com.app.cingle.push;

import android.util.Log;

import com.app.cingle.util.FCMDataParser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * This class handles FCM notifications from server
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both branches require a non-empty data map; they differ only in where the title and body
        // are read from.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage
                    .getNotification().getBody();
            String json = FCMDataParser.mapToJson(remoteMessage.getData());
            NotificationHandler handler = new NotificationHandler(this);
            handler.sendNotification(title, message, json, NotificationHandler
                    .FOREGROUND_PUSH);
        } else if (remoteMessage.getData().size() > 0
                && remoteMessage.getNotification() == null) {
            // Map.get returns null for a missing key, so a data-only message without these keys
            // passes a null title or message on.
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("mensaje");
            String json = FCMDataParser.mapToJson(remoteMessage.getData());
            NotificationHandler handler = new NotificationHandler(this);
            handler.sendNotification(title, message, json, NotificationHandler
                    .FOREGROUND_PUSH);
        }
    }
}

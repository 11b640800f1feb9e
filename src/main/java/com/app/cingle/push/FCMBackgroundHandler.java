package com.app.cingle.push;

import android.content.Context;
import android.content.Intent;

import com.app.cingle.util.FCMDataParser;

/**
 * This class handles FCM notifications in background
 */
public class FCMBackgroundHandler {
    private Context context;

    public FCMBackgroundHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * A null intent is ignored; title and message are passed as null, and only the intent's data
     * is converted to JSON.
     */
    public void onReceive(Intent intent) {
        if (intent != null) {
            NotificationHandler notificationHandler = new NotificationHandler(context);
            notificationHandler.sendNotification(null, null, FCMDataParser
                    .parseIntentToJson(intent), NotificationHandler.BACKGROUND_PUSH);
        }
    }
}

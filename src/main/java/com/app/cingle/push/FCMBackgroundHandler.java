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
     * A null intent is ignored; title and message come from the data's "title" and "mensaje", as
     * for a data-only message, and the intent's data is converted to JSON.
     */
    public void onReceive(Intent intent) {
        if (intent != null) {
            NotificationHandler notificationHandler = new NotificationHandler(context);
            notificationHandler.sendNotification(intent.getStringExtra("title"), intent.getStringExtra("mensaje"), FCMDataParser
                    .parseIntentToJson(intent), NotificationHandler.BACKGROUND_PUSH);
        }
    }
}

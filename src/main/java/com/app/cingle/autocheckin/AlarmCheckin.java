/*
 * Schedules a repeating broadcast to GpsTrackerAlarmReceiver that wakes the device. It fires at
 * once and then every intervalInMinutes minutes, a value read from the app's shared preferences
 * that defaults to 30 when unset.
 */
package com.app.cingle.autocheckin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class AlarmCheckin {

    AlarmManager alarmManager;
    Intent gpsTrackerIntent;
    PendingIntent pendingIntent;
    int intervalInMinutes;

    public void startAlarmManager(Context context) {
        Log.d("ContentValues", "startAlarmManager");

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        gpsTrackerIntent = new Intent(context, GpsTrackerAlarmReceiver.class);
        // The same context, request code 0 and intent give the same PendingIntent on each call, so
        // scheduling again replaces the earlier alarm rather than adding a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, gpsTrackerIntent, 0);

        SharedPreferences preferences = context.getSharedPreferences("com.app.cingle.prefs", Context.MODE_PRIVATE);
        intervalInMinutes = preferences.getInt("intervalInMinutes", 30);
        // The interval is in ms: the default 30 gives 30 * 60 * 1000 = 1,800,000. The product is
        // computed in int arithmetic, which holds for values up to 35,791 minutes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intervalInMinutes * 60 * 1000, pendingIntent);

    }

}

package com.app.cingle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in preferences whether the first-time step has been done: getLastFirst gives "0"
 * until setLastFirst marks it with "1".
 */
public class FirstTimeControler {

    private static final String PREFS = "first_time";
    private static final String LAST_FIRST = "last_first";
    private static final String DONE = "1";

    private FirstTimeControler() {
    }

    public static void setLastFirst(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(LAST_FIRST, DONE);
        editor.apply();
    }

    public static String getLastFirst(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAST_FIRST, "0");
    }
}

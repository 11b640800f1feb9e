/*
 * Keeps the launcher icon badge count in step with a value cached in SharedPreferences. Every
 * change goes through setLauncherBadge, which applies the count with ShortcutBadger, stores it and
 * clears the last-push flag. That flag is cached too, so pushes arriving in a row raise the badge
 * only once until a non-push change happens.
 */
package com.app.cingle.service;

import android.content.Context;
import android.content.SharedPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherBadgeService {

    public static final int CLEAR_BADGE = 0;
    /**
     * In-memory mirror of the LAST_PUSH_BADGE preference, refreshed on each push and on each write
     * of the flag.
     */
    private Boolean lastStateCachePush = false;
    private static LauncherBadgeService instance;
    private static final String LAUNCHER_BADGE = "LAUNCHER_BADGE";
    private static final String CURRENT_BADGE = "CURRENT_BADGE";
    private static final String LAST_PUSH_BADGE = "LAST_PUSH_BADGE";

    public static LauncherBadgeService getInstance() {
        if (instance == null) instance = new LauncherBadgeService();
        return instance;
    }

    private int getCacheCurrentLauncherBadge(Context c) {
        return c.getSharedPreferences(LAUNCHER_BADGE, Context.MODE_PRIVATE).getInt(CURRENT_BADGE, 0);
    }

    private void setCacheCurrentLauncherBadge(Context c, int count) {
        SharedPreferences badgeSettings = c.getSharedPreferences(LAUNCHER_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = badgeSettings.edit();
        editor.putInt(CURRENT_BADGE, count);
        editor.apply();
    }

    public void setLauncherBadge(Context c, int count) {
        ShortcutBadger.applyCount(c, count);
        setCacheCurrentLauncherBadge(c, count);
        setCacheLastBadgePush(c, false);
    }

    public void addBadge(Context c) {
        addBadge(c, false);
    }

    /**
     * A push adds one only when the previous change was not a push; e.g. count 2 followed by two
     * pushes gives 3, and a following non-push add gives 4 and clears the flag.
     */
    public void addBadge(Context c, boolean pushNotification) {
        if(pushNotification) {
            lastStateCachePush = getCacheLastBadgePush(c);
            if(!lastStateCachePush) {
                setLauncherBadge(c, getCacheCurrentLauncherBadge(c) + 1);
                setCacheLastBadgePush(c, true);
            }
        } else {
            setLauncherBadge(c, getCacheCurrentLauncherBadge(c) + 1);
            if(lastStateCachePush) setCacheLastBadgePush(c, false);
        }
    }

    /**
     * Decrements by one but never below zero; at zero nothing is written, so the push flag also
     * stays as it is.
     */
    public void lessBadge(Context c) {
        int currentCountLauncherBadge = getCacheCurrentLauncherBadge(c);
        if(currentCountLauncherBadge > 0) {
            setLauncherBadge(c, (currentCountLauncherBadge - 1));
        }
    }

    private boolean getCacheLastBadgePush(Context c) {
        return c.getSharedPreferences(LAUNCHER_BADGE, Context.MODE_PRIVATE).getBoolean(LAST_PUSH_BADGE, false);
    }

    private void setCacheLastBadgePush(Context c, boolean value) {
        lastStateCachePush = value;
        SharedPreferences badgeSettings = c.getSharedPreferences(LAUNCHER_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = badgeSettings.edit();
        editor.putBoolean(LAST_PUSH_BADGE, value);
        editor.apply();
    }

}

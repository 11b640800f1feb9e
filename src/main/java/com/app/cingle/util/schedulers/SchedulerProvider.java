/*
 * Lazily builds one shared SchedulerProvider; the synchronized getInstance keeps concurrent first
 * calls from creating two.
 */
package com.app.cingle.util.schedulers;

/**
 * The app's one scheduler provider.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    private static SchedulerProvider INSTANCE;

    private SchedulerProvider() {
    }

    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }
}

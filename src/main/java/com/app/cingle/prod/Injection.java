package com.app.cingle.prod;

import com.app.cingle.util.schedulers.BaseSchedulerProvider;
import com.app.cingle.util.schedulers.SchedulerProvider;

/**
 * Legacy Injection class for static retrieve of Production dependencies
 */
public class Injection {

    /**
     * For callers outside injection; every call goes through SchedulerProvider.getInstance().
     */
    public static BaseSchedulerProvider provideSchedulerProvider() {
        return SchedulerProvider.getInstance();
    }
}

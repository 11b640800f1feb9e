package com.app.cingle;

import com.app.cingle.domain.schedulers.ObserveOn;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Results of use cases are delivered on Android's main thread.
 */
@Singleton
public class UIThread implements ObserveOn {

    @Inject
    public UIThread() {
    }

    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}

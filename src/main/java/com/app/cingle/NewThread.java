package com.app.cingle;

import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Use cases do their work on a new thread each.
 */
@Singleton
public class NewThread implements SubscribeOn {

    @Inject
    public NewThread() {
    }

    @Override
    public Scheduler getScheduler() {
        return Schedulers.newThread();
    }
}

package com.app.cingle.internal.di.components;

import android.content.Context;

import com.app.cingle.activity.BaseActivity;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;
import com.app.cingle.internal.di.modules.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * A component whose lifetime is the life of the application.
 */
@Singleton // Constraints this component to one-per-application or unscoped bindings.
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    /**
     * BaseActivity receives nothing from this; its members injector is a no-op.
     */
    void inject(BaseActivity baseActivity);

    //Exposed to sub-graphs.
    Context context();

    /**
     * Backed by the UIThread binding; each call returns the same instance.
     */
    ObserveOn observeOn();

    /**
     * Backed by the NewThread binding; also one instance per component.
     */
    SubscribeOn subscribeOn();

    BarRepository barRepository();

    EventRepository eventRepository();
}

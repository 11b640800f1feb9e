/*
 * Binds application-wide objects as singletons. The Cingle application serves as the Context,
 * EventDataRepository and BarDataRepository serve as the domain repository interfaces, and
 * UIThread and NewThread serve as the ObserveOn and SubscribeOn schedulers.
 */
package com.app.cingle.internal.di.modules;

import android.content.Context;

import com.app.cingle.Cingle;
import com.app.cingle.NewThread;
import com.app.cingle.UIThread;
import com.app.cingle.data.repository.BarDataRepository;
import com.app.cingle.data.repository.EventDataRepository;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {
  private final Cingle application;

  /**
   * The Cingle instance passed here is the object returned for each Context request.
   */
  public ApplicationModule(Cingle application) {
    this.application = application;
  }

  @Provides @Singleton
  Context provideApplicationContext() {
    return this.application;
  }

  /**
   * Returns the injected implementation unchanged; the scope keeps one object per component that
   * uses this module.
   */
  @Provides @Singleton
  EventRepository provideEventRepository(EventDataRepository eventDataRepository) {
    return eventDataRepository;
  }

  @Provides @Singleton
  BarRepository provideBarRepository(BarDataRepository barDataRepository) {
    return barDataRepository;
  }

  /**
   * UIThread is the implementation for observing results, and NewThread, below, is the one for
   * subscribing.
   */
  @Provides @Singleton
  ObserveOn provideObserveOn(UIThread observeOn) {
    return observeOn;
  }

  @Provides @Singleton
  SubscribeOn provideSubscribeOn(NewThread subscribeOn) {
    return subscribeOn;
  }
}

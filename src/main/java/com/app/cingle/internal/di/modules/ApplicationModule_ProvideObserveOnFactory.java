/*
 * Wraps ApplicationModule.provideObserveOn as a Factory. Each get fetches a UIThread from its
 * provider and hands it through the module as the ObserveOn scheduler.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.UIThread;
import com.app.cingle.domain.schedulers.ObserveOn;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideObserveOnFactory implements Factory<ObserveOn> {
  private final ApplicationModule module;
  private final Provider<UIThread> observeOnProvider;

  public ApplicationModule_ProvideObserveOnFactory(
      ApplicationModule module, Provider<UIThread> observeOnProvider) {
    this.module = module;
    this.observeOnProvider = observeOnProvider;
  }

  @Override
  public ObserveOn get() {
    // No caching here. The module method runs on each call, and a null result becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideObserveOn(observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ObserveOn> create(
      ApplicationModule module, Provider<UIThread> observeOnProvider) {
    return new ApplicationModule_ProvideObserveOnFactory(module, observeOnProvider);
  }
}

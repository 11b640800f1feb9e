/*
 * Wraps ApplicationModule.provideSubscribeOn as a Factory. Each get fetches a NewThread from its
 * provider and returns it through the module typed as SubscribeOn.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.NewThread;
import com.app.cingle.domain.schedulers.SubscribeOn;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSubscribeOnFactory implements Factory<SubscribeOn> {
  private final ApplicationModule module;
  private final Provider<NewThread> subscribeOnProvider;

  public ApplicationModule_ProvideSubscribeOnFactory(
      ApplicationModule module, Provider<NewThread> subscribeOnProvider) {
    this.module = module;
    this.subscribeOnProvider = subscribeOnProvider;
  }

  @Override
  public SubscribeOn get() {
    // The NewThread is requested from the provider on each call, not kept; a null from the module
    // raises NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSubscribeOn(subscribeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscribeOn> create(
      ApplicationModule module, Provider<NewThread> subscribeOnProvider) {
    return new ApplicationModule_ProvideSubscribeOnFactory(module, subscribeOnProvider);
  }
}

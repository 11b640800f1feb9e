/*
 * Wraps EventModule.provideChangeLikeStateUseCase as a Factory for UseCase. On each get it
 * resolves the event repository and both schedulers from its providers and passes them to the
 * module, which constructs a ChangeLikeState.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideChangeLikeStateUseCaseFactory implements Factory<UseCase> {
  private final EventModule module;
  private final Provider<EventRepository> eventRepositoryProvider;
  private final Provider<SubscribeOn> subscribeOnProvider;
  private final Provider<ObserveOn> observeOnProvider;

  public EventModule_ProvideChangeLikeStateUseCaseFactory(
      EventModule module,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    this.module = module;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.subscribeOnProvider = subscribeOnProvider;
    this.observeOnProvider = observeOnProvider;
  }

  @Override
  public UseCase get() {
    // The three providers are read in parameter order on every call, and the module builds a new
    // ChangeLikeState each time. DaggerEventComponent wraps this factory in a ScopedProvider so
    // the object is shared per component. A null result raises NullPointerException.
    return Preconditions.checkNotNull(
        module.provideChangeLikeStateUseCase(
            eventRepositoryProvider.get(), subscribeOnProvider.get(), observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor. The providers are forwarded positionally, so they must match
   * the order repository, subscribeOn, observeOn.
   */
  public static Factory<UseCase> create(
      EventModule module,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    return new EventModule_ProvideChangeLikeStateUseCaseFactory(
        module, eventRepositoryProvider, subscribeOnProvider, observeOnProvider);
  }
}

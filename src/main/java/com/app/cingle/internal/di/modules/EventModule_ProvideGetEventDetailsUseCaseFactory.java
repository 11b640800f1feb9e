/*
 * Supplies the event-details UseCase. Each get() draws an EventRepository, a SubscribeOn and an
 * ObserveOn from their providers and passes them to EventModule.provideGetEventDetailsUseCase. A
 * null return from the module is turned into a NullPointerException with the message below, so
 * callers never receive null. The static create method builds the same factory as the constructor.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class EventModule_ProvideGetEventDetailsUseCaseFactory
    implements Factory<UseCase> {
  private final EventModule module;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<SubscribeOn> subscribeOnProvider;

  private final Provider<ObserveOn> observeOnProvider;

  public EventModule_ProvideGetEventDetailsUseCaseFactory(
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
    // All three providers are queried again on every call, so whether each get() yields a new use
    // case depends on the module method and the providers, not on this factory.
    return Preconditions.checkNotNull(
        module.provideGetEventDetailsUseCase(
            eventRepositoryProvider.get(), subscribeOnProvider.get(), observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCase> create(
      EventModule module,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    return new EventModule_ProvideGetEventDetailsUseCaseFactory(
        module, eventRepositoryProvider, subscribeOnProvider, observeOnProvider);
  }
}

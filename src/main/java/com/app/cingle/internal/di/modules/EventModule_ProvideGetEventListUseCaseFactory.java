/*
 * Supplies the event-list UseCase. Each get() draws an EventRepository, a SubscribeOn and an
 * ObserveOn from their providers and hands them to EventModule.provideGetEventListUseCase. If the
 * module returns null, Preconditions.checkNotNull throws a NullPointerException with the message
 * below, so this factory never returns null. The static create method builds the same factory as
 * the constructor.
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
public final class EventModule_ProvideGetEventListUseCaseFactory
    implements Factory<UseCase> {
  private final EventModule module;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<SubscribeOn> subscribeOnProvider;

  private final Provider<ObserveOn> observeOnProvider;

  public EventModule_ProvideGetEventListUseCaseFactory(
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
    // The result is a plain UseCase, the same type the details and set-interested factories
    // return, so only the module method called here tells this one apart.
    return Preconditions.checkNotNull(
        module.provideGetEventListUseCase(
            eventRepositoryProvider.get(), subscribeOnProvider.get(), observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCase> create(
      EventModule module,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    return new EventModule_ProvideGetEventListUseCaseFactory(
        module, eventRepositoryProvider, subscribeOnProvider, observeOnProvider);
  }
}

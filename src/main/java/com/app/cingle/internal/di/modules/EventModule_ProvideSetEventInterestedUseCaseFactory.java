/*
 * Supplies the set-interested UseCase. Each get() draws an EventRepository, a SubscribeOn and an
 * ObserveOn from their providers and passes them to EventModule.provideSetEventInterestedUseCase.
 * A null from the module becomes a NullPointerException with the message below, so callers never
 * see null. The static create method is equivalent to the constructor.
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
public final class EventModule_ProvideSetEventInterestedUseCaseFactory
    implements Factory<UseCase> {
  private final EventModule module;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<SubscribeOn> subscribeOnProvider;

  private final Provider<ObserveOn> observeOnProvider;

  public EventModule_ProvideSetEventInterestedUseCaseFactory(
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
    // The providers are read in the order of the module method's parameters: repository, then the
    // subscribe scheduler, then the observe scheduler. All three are drawn again on each call.
    return Preconditions.checkNotNull(
        module.provideSetEventInterestedUseCase(
            eventRepositoryProvider.get(), subscribeOnProvider.get(), observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCase> create(
      EventModule module,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    return new EventModule_ProvideSetEventInterestedUseCaseFactory(
        module, eventRepositoryProvider, subscribeOnProvider, observeOnProvider);
  }
}

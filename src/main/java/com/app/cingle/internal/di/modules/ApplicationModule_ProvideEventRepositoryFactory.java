/*
 * Wraps ApplicationModule.provideEventRepository as a Factory. Each get resolves an
 * EventDataRepository from the held provider and returns it, through the module, typed as
 * EventRepository.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.data.repository.EventDataRepository;
import com.app.cingle.domain.repository.EventRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideEventRepositoryFactory
    implements Factory<EventRepository> {
  private final ApplicationModule module;
  private final Provider<EventDataRepository> eventDataRepositoryProvider;

  public ApplicationModule_ProvideEventRepositoryFactory(
      ApplicationModule module,
      Provider<EventDataRepository> eventDataRepositoryProvider) {
    this.module = module;
    this.eventDataRepositoryProvider = eventDataRepositoryProvider;
  }

  @Override
  public EventRepository get() {
    // The module is called anew on each get; any single-instance behaviour has to come from a
    // scoping wrapper around this factory. A null result raises NullPointerException.
    return Preconditions.checkNotNull(
        module.provideEventRepository(eventDataRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, taking the same two arguments in the same
   * order.
   */
  public static Factory<EventRepository> create(
      ApplicationModule module,
      Provider<EventDataRepository> eventDataRepositoryProvider) {
    return new ApplicationModule_ProvideEventRepositoryFactory(
        module, eventDataRepositoryProvider);
  }
}

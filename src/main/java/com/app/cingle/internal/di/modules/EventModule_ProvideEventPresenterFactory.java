/*
 * Supplies EventContract.Presenter instances on request. Each get() takes an EventPresenter from
 * the injected provider, passes it to EventModule.provideEventPresenter and returns the result.
 * Preconditions.checkNotNull turns a null return from the module into a NullPointerException
 * carrying the message below, so this factory never hands out null. The static create method
 * builds the same factory as the constructor.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.presenter.EventPresenter;
import com.app.cingle.presenters.interfaces.Event.EventContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class EventModule_ProvideEventPresenterFactory
    implements Factory<EventContract.Presenter> {
  private final EventModule module;

  private final Provider<EventPresenter> eventPresenterProvider;

  public EventModule_ProvideEventPresenterFactory(
      EventModule module, Provider<EventPresenter> eventPresenterProvider) {
    this.module = module;
    this.eventPresenterProvider = eventPresenterProvider;
  }

  @Override
  public EventContract.Presenter get() {
    return Preconditions.checkNotNull(
        module.provideEventPresenter(eventPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventContract.Presenter> create(
      EventModule module, Provider<EventPresenter> eventPresenterProvider) {
    return new EventModule_ProvideEventPresenterFactory(module, eventPresenterProvider);
  }
}

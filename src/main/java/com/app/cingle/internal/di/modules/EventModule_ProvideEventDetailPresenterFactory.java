/*
 * Wraps EventModule.provideEventDetailPresenter as a Factory for EventDetailContract.Presenter.
 * Each get obtains an EventDetailPresenter from the held provider and returns it through the
 * module as the contract type.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.presenter.EventDetailPresenter;
import com.app.cingle.presenters.interfaces.Event.EventDetailContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideEventDetailPresenterFactory
    implements Factory<EventDetailContract.Presenter> {
  private final EventModule module;
  private final Provider<EventDetailPresenter> eventDetailPresenterProvider;

  public EventModule_ProvideEventDetailPresenterFactory(
      EventModule module,
      Provider<EventDetailPresenter> eventDetailPresenterProvider) {
    this.module = module;
    this.eventDetailPresenterProvider = eventDetailPresenterProvider;
  }

  @Override
  public EventDetailContract.Presenter get() {
    // The presenter provider is asked on each get. DaggerEventComponent wraps this factory in a
    // ScopedProvider, so EventDetail sees one presenter per component. A null result raises
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideEventDetailPresenter(eventDetailPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; arguments are the module, then the presenter provider.
   */
  public static Factory<EventDetailContract.Presenter> create(
      EventModule module,
      Provider<EventDetailPresenter> eventDetailPresenterProvider) {
    return new EventModule_ProvideEventDetailPresenterFactory(
        module, eventDetailPresenterProvider);
  }
}

/*
 * Dagger members injector that sets EventDetail's mEventDetailPresenter from a Provider.
 * EventComponent.inject relies on it.
 */
package com.app.cingle.activity.event;

import com.app.cingle.presenters.interfaces.Event.EventDetailContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventDetail_MembersInjector implements MembersInjector<EventDetail> {
  private final Provider<EventDetailContract.Presenter> mEventDetailPresenterProvider;

  public EventDetail_MembersInjector(
      Provider<EventDetailContract.Presenter> mEventDetailPresenterProvider) {
    this.mEventDetailPresenterProvider = mEventDetailPresenterProvider;
  }

  public static MembersInjector<EventDetail> create(
      Provider<EventDetailContract.Presenter> mEventDetailPresenterProvider) {
    return new EventDetail_MembersInjector(mEventDetailPresenterProvider);
  }

  @Override
  public void injectMembers(EventDetail instance) {
    // Rejects a null target before touching it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the Provider for the presenter on every call, so each inject call assigns whatever
    // instance the Provider returns.
    instance.mEventDetailPresenter = mEventDetailPresenterProvider.get();
  }
}

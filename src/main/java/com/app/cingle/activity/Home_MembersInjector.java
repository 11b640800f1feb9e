/*
 * Fills the mEventPresenter and mProfilePresenter fields of a Home instance from two Providers
 * given at construction. create only wraps the constructor. Each injectMembers call asks both
 * providers again, so the objects stored depend on each provider's scoping. A null target throws
 * NullPointerException before either provider is touched.
 */
package com.app.cingle.activity;

import com.app.cingle.presenters.interfaces.Event.EventContract;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Home_MembersInjector implements MembersInjector<Home> {
  private final Provider<EventContract.Presenter> mEventPresenterProvider;

  private final Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider;

  public Home_MembersInjector(
      Provider<EventContract.Presenter> mEventPresenterProvider,
      Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider) {
    this.mEventPresenterProvider = mEventPresenterProvider;
    this.mProfilePresenterProvider = mProfilePresenterProvider;
  }

  public static MembersInjector<Home> create(
      Provider<EventContract.Presenter> mEventPresenterProvider,
      Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider) {
    return new Home_MembersInjector(mEventPresenterProvider, mProfilePresenterProvider);
  }

  @Override
  public void injectMembers(Home instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so in Home they must be visible within this package and
    // not private.
    instance.mEventPresenter = mEventPresenterProvider.get();
    instance.mProfilePresenter = mProfilePresenterProvider.get();
  }
}

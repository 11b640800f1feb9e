/*
 * Fills the presenter field of a ProfileOther instance from a Provider, as Dagger's members
 * injection. create and the constructor only keep the provider; each injectMembers call asks it
 * for a presenter and assigns it to mProfilePresenter.
 */
package com.app.cingle.activity.profile;

import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileOther_MembersInjector implements MembersInjector<ProfileOther> {
  private final Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider;

  public ProfileOther_MembersInjector(
      Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider) {
    this.mProfilePresenterProvider = mProfilePresenterProvider;
  }

  public static MembersInjector<ProfileOther> create(
      Provider<ProfileOtherContract.Presenter> mProfilePresenterProvider) {
    return new ProfileOther_MembersInjector(mProfilePresenterProvider);
  }

  @Override
  public void injectMembers(ProfileOther instance) {
    // A null target fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mProfilePresenter = mProfilePresenterProvider.get();
  }
}

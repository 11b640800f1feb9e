/*
 * Supplies ProfileOtherContract.Presenter instances. Each get() takes a ProfileOtherPresenter from
 * the injected provider, passes it to EventModule.provideProfilePresenter and returns what that
 * method gives back. Preconditions.checkNotNull throws a NullPointerException with the message
 * below if the module returns null, so this factory never returns null. The static create method
 * builds the same factory as calling the constructor directly.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.presenter.ProfileOtherPresenter;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class EventModule_ProvideProfilePresenterFactory
    implements Factory<ProfileOtherContract.Presenter> {
  private final EventModule module;

  private final Provider<ProfileOtherPresenter> profileOtherPresenterProvider;

  public EventModule_ProvideProfilePresenterFactory(
      EventModule module, Provider<ProfileOtherPresenter> profileOtherPresenterProvider) {
    this.module = module;
    this.profileOtherPresenterProvider = profileOtherPresenterProvider;
  }

  @Override
  public ProfileOtherContract.Presenter get() {
    return Preconditions.checkNotNull(
        module.provideProfilePresenter(profileOtherPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileOtherContract.Presenter> create(
      EventModule module, Provider<ProfileOtherPresenter> profileOtherPresenterProvider) {
    return new EventModule_ProvideProfilePresenterFactory(module, profileOtherPresenterProvider);
  }
}

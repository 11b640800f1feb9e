/*
 * Wraps BarModule.provideBarPresenter as a Factory for InsideBarContract.Presenter. Each get asks
 * the held provider for an InsideBarPresenter and returns it through the module as the contract
 * type.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.presenter.InsideBarPresenter;
import com.app.cingle.presenters.interfaces.insideBar.InsideBarContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BarModule_ProvideBarPresenterFactory
    implements Factory<InsideBarContract.Presenter> {
  private final BarModule module;
  private final Provider<InsideBarPresenter> insideBarPresenterProvider;

  public BarModule_ProvideBarPresenterFactory(
      BarModule module,
      Provider<InsideBarPresenter> insideBarPresenterProvider) {
    this.module = module;
    this.insideBarPresenterProvider = insideBarPresenterProvider;
  }

  @Override
  public InsideBarContract.Presenter get() {
    // The presenter provider is asked again on each get, so whether the same presenter comes back
    // depends on how that provider or a wrapper around this factory is scoped. A null result
    // raises NullPointerException.
    return Preconditions.checkNotNull(
        module.provideBarPresenter(insideBarPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; argument order is module, then presenter provider.
   */
  public static Factory<InsideBarContract.Presenter> create(
      BarModule module,
      Provider<InsideBarPresenter> insideBarPresenterProvider) {
    return new BarModule_ProvideBarPresenterFactory(module, insideBarPresenterProvider);
  }
}

/*
 * Supplies per-activity bar objects: a GetBarCount use case built from the bar repository and the
 * two schedulers, and InsideBarPresenter exposed as the InsideBarContract.Presenter interface.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.domain.interactor.GetBarCount;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;
import com.app.cingle.internal.di.PerActivity;
import com.app.cingle.presenter.InsideBarPresenter;
import com.app.cingle.presenters.interfaces.insideBar.InsideBarContract;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class BarModule {

  @PerActivity @Provides @Named("barCount") UseCase provideGetBarCountUseCase(
      BarRepository repository, SubscribeOn subscribeOn, ObserveOn observeOn) {
    return new GetBarCount(repository, subscribeOn, observeOn);
  }

  /**
   * Passes the concrete presenter through so that callers depend only on the contract interface.
   */
  @PerActivity @Provides InsideBarContract.Presenter provideBarPresenter(
      InsideBarPresenter insideBarPresenter) {
    return insideBarPresenter;
  }
}

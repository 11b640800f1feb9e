/*
 * Builds a new EventPresenter on every get(), drawing one UseCase from each provider at that
 * moment. Both providers share one type, so only their order tells them apart. The first becomes
 * getEventListUseCase and the second setEventInterestedUseCase, and swapping them in create or the
 * constructor would still compile.
 */
package com.app.cingle.presenter;

import com.app.cingle.domain.interactor.UseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class EventPresenter_Factory implements Factory<EventPresenter> {
  private final Provider<UseCase> getEventListUseCaseProvider;

  private final Provider<UseCase> setEventInterestedUseCaseProvider;

  public EventPresenter_Factory(
      Provider<UseCase> getEventListUseCaseProvider,
      Provider<UseCase> setEventInterestedUseCaseProvider) {
    this.getEventListUseCaseProvider = getEventListUseCaseProvider;
    this.setEventInterestedUseCaseProvider = setEventInterestedUseCaseProvider;
  }

  @Override
  public EventPresenter get() {
    return new EventPresenter(
        getEventListUseCaseProvider.get(), setEventInterestedUseCaseProvider.get());
  }

  public static Factory<EventPresenter> create(
      Provider<UseCase> getEventListUseCaseProvider,
      Provider<UseCase> setEventInterestedUseCaseProvider) {
    return new EventPresenter_Factory(getEventListUseCaseProvider, setEventInterestedUseCaseProvider);
  }
}

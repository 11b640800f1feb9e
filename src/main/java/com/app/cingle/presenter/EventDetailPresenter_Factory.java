/*
 * Builds a new EventDetailPresenter on every get(), drawing one UseCase from each provider at that
 * moment. Both providers have the same type, so only their order tells them apart. The first feeds
 * the constructor's getEventDetailsUseCase parameter and the second feeds changeLikeStateUseCase,
 * and swapping them in create or the constructor would still compile.
 */
package com.app.cingle.presenter;

import com.app.cingle.domain.interactor.UseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class EventDetailPresenter_Factory implements Factory<EventDetailPresenter> {
  private final Provider<UseCase> getEventDetailsUseCaseProvider;

  private final Provider<UseCase> changeLikeStateUseCaseProvider;

  public EventDetailPresenter_Factory(
      Provider<UseCase> getEventDetailsUseCaseProvider,
      Provider<UseCase> changeLikeStateUseCaseProvider) {
    this.getEventDetailsUseCaseProvider = getEventDetailsUseCaseProvider;
    this.changeLikeStateUseCaseProvider = changeLikeStateUseCaseProvider;
  }

  @Override
  public EventDetailPresenter get() {
    return new EventDetailPresenter(
        getEventDetailsUseCaseProvider.get(), changeLikeStateUseCaseProvider.get());
  }

  public static Factory<EventDetailPresenter> create(
      Provider<UseCase> getEventDetailsUseCaseProvider,
      Provider<UseCase> changeLikeStateUseCaseProvider) {
    return new EventDetailPresenter_Factory(
        getEventDetailsUseCaseProvider, changeLikeStateUseCaseProvider);
  }
}

/*
 * Builds InsideBarPresenter instances for Dagger. Each get call pulls a UseCase from the provider
 * and wraps it in a new presenter, so separate calls share no presenter. create is a static
 * shortcut for the constructor.
 */
package com.app.cingle.presenter;

import com.app.cingle.domain.interactor.UseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InsideBarPresenter_Factory implements Factory<InsideBarPresenter> {
    private final Provider<UseCase> getBarCountUseCaseProvider;

    public InsideBarPresenter_Factory(Provider<UseCase> getBarCountUseCaseProvider) {
        this.getBarCountUseCaseProvider = getBarCountUseCaseProvider;
    }

    @Override
    public InsideBarPresenter get() {

        return new InsideBarPresenter(getBarCountUseCaseProvider.get());
    }

    public static Factory<InsideBarPresenter> create(Provider<UseCase> getBarCountUseCaseProvider) {
        return new InsideBarPresenter_Factory(getBarCountUseCaseProvider);
    }
}

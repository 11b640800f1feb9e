/*
 * Supplies ProfileOtherPresenter instances to Dagger. Each get call asks the provider for a
 * UseCase and passes it to a new presenter, so the like state and cheers flag are never shared
 * between calls. create only wraps the given provider in a new factory.
 */
package com.app.cingle.presenter;

import com.app.cingle.domain.interactor.UseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory used by third party frameworks to inject dependencies in the Presenter classes we use.
 */
public final class ProfileOtherPresenter_Factory implements Factory<ProfileOtherPresenter> {
    private final Provider<UseCase> changeLikeStateUseCaseProvider;

    public ProfileOtherPresenter_Factory(Provider<UseCase> changeLikeStateUseCaseProvider) {
        this.changeLikeStateUseCaseProvider = changeLikeStateUseCaseProvider;
    }

    @Override
    public ProfileOtherPresenter get() {

        return new ProfileOtherPresenter(changeLikeStateUseCaseProvider.get());
    }

    public static Factory<ProfileOtherPresenter> create(Provider<UseCase> changeLikeStateUseCaseProvider) {
        return new ProfileOtherPresenter_Factory(changeLikeStateUseCaseProvider);
    }
}

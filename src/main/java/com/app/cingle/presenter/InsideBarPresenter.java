/*
 * Fetches the inside-bar counts for a user, site and looking-for value through the injected
 * "barCount" use case, and passes each result to the bound view. setView must run before
 * populateTabs, because the subscriber calls the stored view on every result, completion and
 * error. populateTabs loads the query into the shared use case and then executes it. unsubscribe
 * cancels work through that same use case. The spinner is only hidden here, never shown.
 */
package com.app.cingle.presenter;

import android.support.annotation.NonNull;

import com.app.cingle.domain.entities.InsideBarCount;
import com.app.cingle.domain.interactor.DefaultSubscriber;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.interactor.dtos.BarCountQueryData;
import com.app.cingle.internal.di.PerActivity;
import com.app.cingle.presenters.interfaces.insideBar.InsideBarContract;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Presenter for the inside bar page
 */

@PerActivity
public class InsideBarPresenter implements InsideBarContract.Presenter {

    /**
     * Assigned only by setView, and every subscriber callback dereferences it.
     */
    @NonNull
    private InsideBarContract.View mInsideBarView;

    private final UseCase getBarCountUseCase;

    @Inject
    public InsideBarPresenter(@Named("barCount") UseCase getBarCount) {
        this.getBarCountUseCase = getBarCount;
    }

    @Override
    public void setView(@NonNull InsideBarContract.View view) {
        this.mInsideBarView = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void populateTabs(int userId, int siteId, String lookingFor) {
        BarCountQueryData data = new BarCountQueryData(userId, siteId,lookingFor);
        // The use case holds the query it will run, so setData has to come before execute; a later
        // call replaces the earlier query.
        getBarCountUseCase.setData(data);
        getBarCountUseCase.execute(new BarCountSubscriber());
    }

    @Override
    public void unsubscribe() {
        getBarCountUseCase.unsubscribe();
    }

    private final class BarCountSubscriber extends DefaultSubscriber<InsideBarCount> {
        @Override
        public void onCompleted() {
            mInsideBarView.hideSpinner();
        }

        @Override
        public void onError(Throwable e) {
            // The spinner is hidden before the error modal appears, so the modal is not covered by
            // a loading state.
            mInsideBarView.hideSpinner();
            mInsideBarView.showErrorModal(e);
        }

        @Override
        public void onNext(InsideBarCount insideBarCount) {
            mInsideBarView.setTabTitle(insideBarCount);
        }
    }
}

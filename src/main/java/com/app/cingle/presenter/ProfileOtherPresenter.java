package com.app.cingle.presenter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.app.cingle.domain.interactor.DefaultSubscriber;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.interactor.dtos.LikeStateQueryData;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Presenter for the like state of the person a profile shows
 */
public class ProfileOtherPresenter implements ProfileOtherContract.Presenter {

    @NonNull
    private ProfileOtherContract.View mProfileView;

    private final UseCase changeLikeStateUseCase;
    /**
     * State the toggle starts from; seeded through setCurrentLikeStatus, flipped before each
     * request is sent and flipped back when the request fails.
     */
    private boolean currentLikeStatus;
    private boolean hasCheers;

    @Inject
    public ProfileOtherPresenter(@Named("likeState") UseCase changeLikeState) {
        this.changeLikeStateUseCase = changeLikeState;
    }

    @Override
    public void setView(@NonNull ProfileOtherContract.View view) {
        this.mProfileView = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void changeLikeState(String userId, String userIdToDo) {
        // Optimistic update: the stored status flips and the view is told before the request runs,
        // so the UI does not wait for the server.
        boolean newLikeStatus = (currentLikeStatus) ? false : true;
        currentLikeStatus = newLikeStatus;
        mProfileView.notifyLikeChanged(newLikeStatus);
        // The acting user goes first as sender, then the target user as receiver; keep this order,
        // which is the reverse of the parameters.
        LikeStateQueryData changeLikeStateQueryData = new LikeStateQueryData(userIdToDo, userId,
                newLikeStatus);
        changeLikeStateUseCase.setData(changeLikeStateQueryData);
        changeLikeStateUseCase.execute(new likeStatusSubscriber());
    }

    /**
     * Same as the two-argument overload, but the view also gets the ImageView to update.
     */
    @Override
    public void changeLikeState(String userId, String userIdToDo, ImageView imageView) {
        boolean newLikeStatus = (currentLikeStatus) ? false : true;
        currentLikeStatus = newLikeStatus;
        mProfileView.notifyLikeChanged(newLikeStatus, imageView);
        LikeStateQueryData changeLikeStateQueryData = new LikeStateQueryData(userIdToDo, userId,
                newLikeStatus);
        changeLikeStateUseCase.setData(changeLikeStateQueryData);
        changeLikeStateUseCase.execute(new likeStatusSubscriber());
    }

    @Override
    public void unsubscribe() {
        changeLikeStateUseCase.unsubscribe();
    }

    private final class likeStatusSubscriber extends DefaultSubscriber<Void> {

        @Override
        public void onCompleted() {
        }

        /**
         * Undoes the optimistic toggle on the stored status and on the view.
         */
        @Override
        public void onError(Throwable e) {
            currentLikeStatus = !currentLikeStatus;
            mProfileView.notifyLikeChanged(currentLikeStatus);
        }

        @Override
        public void onNext(Void v) {
        }
    }

    @Override
    public void setCurrentLikeStatus(boolean currentLikeStatus) {
        this.currentLikeStatus = currentLikeStatus;
    }

    @Override
    public boolean getCurrentLikeStatus() {
        return currentLikeStatus;
    }

    @Override
    public void setHasCheers(boolean hasCheers) {
        this.hasCheers = hasCheers;
    }

    @Override
    public boolean getHasCheers() {
        return hasCheers;
    }
}

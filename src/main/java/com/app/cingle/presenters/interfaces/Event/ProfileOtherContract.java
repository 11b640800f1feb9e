package com.app.cingle.presenters.interfaces.Event;

import android.widget.ImageView;

import com.app.cingle.presenters.interfaces.BasePresenter;
import com.app.cingle.presenters.interfaces.BaseView;

/**
 * Contract between {@link com.app.cingle.presenter.ProfileOtherPresenter Presenter} and
 * {@link View views}
 * <p>
 * This specifies any kind of scenario to be use
 */

public interface ProfileOtherContract {

    interface View extends BaseView {
        /**
         * Both overloads receive the status after the change; the ImageView overload also names
         * the widget to update.
         */
        void notifyLikeChanged(boolean likeStatus);
        void notifyLikeChanged(boolean likeStatus, ImageView imageView);
    }

    interface Presenter extends BasePresenter<ProfileOtherContract.View> {
        /**
         * Toggles the like state between two users
         */
        void changeLikeState(String userId, String userIdToDo);
        void changeLikeState(String userId, String userIdToDo, ImageView imageView);
        /**
         * Seeds the value that the next changeLikeState toggles from.
         */
        void setCurrentLikeStatus(boolean currentLikeStatus);

        boolean getCurrentLikeStatus();

        void setHasCheers(boolean hasCheers);

        boolean getHasCheers();
    }
}

package com.app.cingle.presenters.interfaces.insideBar;

import com.app.cingle.domain.entities.InsideBarCount;
import com.app.cingle.presenters.interfaces.BasePresenter;
import com.app.cingle.presenters.interfaces.BaseView;

/**
 * This specifies the contract between the view
 * {@link com.app.cingle.activity.insidebar.InsideBar Inside bar} and the
 * Presenter {@link com.app.cingle.presenter.InsideBarPresenter inside bar} logic
 */

public interface InsideBarContract {

    interface View extends BaseView {

        /**
         * Receives each count result delivered by the presenter's subscriber.
         */
        void setTabTitle(InsideBarCount insideBarCount );

    }

    interface Presenter extends BasePresenter<View> {

        /**
         * Values go unchanged into the count query; results come back through setTabTitle.
         */
        void populateTabs(int userId,int siteId,String lookingFor);

    }
}

/*
 * Pairs the event list view with its presenter. The presenter loads events for a looking-for
 * value, a user and double coordinates, then hands them to the view's populateAdapter along with a
 * view to show when the list is empty. The page, loading-item and more-pages calls extend that
 * list, and the view is asked to refresh its adapter.
 */
package com.app.cingle.presenters.interfaces.Event;

import com.app.cingle.domain.entities.Event;
import com.app.cingle.domain.entities.Events;
import com.app.cingle.presenters.interfaces.BasePresenter;
import com.app.cingle.presenters.interfaces.BaseView;

import java.util.List;

/**
 * Contract between {@link com.app.cingle.presenter.EventPresenter Presenter} and
 * {@link com.app.cingle.activity.Home view}
 */

public interface EventContract {

    interface View extends BaseView {
        void populateAdapter(Events events, List<Event> eventList, android.view.View emptyStateView);

        void notifyEventAdapter();

        void showEventDetail(String barEventId, String barEventName, String barEventImage,
                             boolean barEventLikeState, String barDescription);


    }

    interface Presenter extends BasePresenter<View> {
        void getEventList(String lookingFor, String userId, double latitude, double longitude,
                          android.view.View view);

        int getPage();

        void addLoadingEvent();

        int getCurrentTotalEvents();

        void loadMoreEvents(String lookingFor, String userId, double latitude, double longitude);

        /**
         * Coordinates here are strings, unlike the doubles taken by getEventList and
         * loadMoreEvents.
         */
        void registerOnEvent(String eventId, String userId, String lookingFor, String
                picture,String latitude, String longitude,boolean interested);

        boolean hasMorePages();
    }
}

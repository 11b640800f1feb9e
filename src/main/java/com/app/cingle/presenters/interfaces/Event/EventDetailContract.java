/*
 * Pairs the event detail screen with its presenter. The presenter fetches an event's detail and
 * its people for a user, looking-for value, event and string coordinates. It passes the detail to
 * setInitialData and the people to populateAdapter. Like, cheers and shot changes address a person
 * by list position, and the view redraws a single row through notifyItemChanged. Paging follows
 * the same page, more-pages and load-more pattern as the event list.
 */
package com.app.cingle.presenters.interfaces.Event;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Person;
import com.app.cingle.presenters.interfaces.BasePresenter;
import com.app.cingle.presenters.interfaces.BaseView;

import java.util.List;

/**
 * Contract between {@link com.app.cingle.presenter.EventDetailPresenter Presenter} and
 * {@link com.app.cingle.activity.event.EventDetail view}
 */

public interface EventDetailContract {

    interface View extends BaseView {
        void setInitialData(EventDetail eventDetail);

        void populateAdapter(List<Person> people);

        void notifyEventAdapter();

        void notifyItemChanged(int itemPosition);
    }

    interface Presenter extends BasePresenter<View> {
        void getEventDetail(String userId, String lookingFor,
                            String eventId, String latitude, String longitude);

        /**
         * Finds the person by ID, unlike the other per-person updates, which take a list position.
         */
        void updateCheersInListByUserId(String peopleId);

        int getPage();

        void addLoadingPeople();

        void changeLikeState(int itemPosition, String personId, String userId,
                             boolean hasLike);

        void changeListLikeState(int position, boolean likeState);

        void changeCheersState(int position, boolean cheersState);

        void changeShotState(int position, boolean shotState);

        int getCurrentTotalPeople();

        List<Person> getCurrentPeople();

        int getTotalPeople();

        void loadMorePeople(String userId, String lookingFor, String eventId,
                            String latitude, String longitude);

        boolean hasMorePages();

        int getLastPage();
    }
}

/*
 * Backs the event list screen. It loads the first page of events, appends later pages on demand
 * and sends a user's interest in an event. Each request sets its query on one of two injected use
 * cases, then executes it with an inner subscriber, which updates the events list, page and
 * hasMorePages and calls back into the view. setView must come first, because the subscribers use
 * mEventView without a null check. unsubscribe releases only the event-list use case.
 */
package com.app.cingle.presenter;

import android.support.annotation.NonNull;
import android.view.View;

import com.app.cingle.domain.entities.Event;
import com.app.cingle.domain.entities.Events;
import com.app.cingle.domain.interactor.DefaultSubscriber;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.interactor.dtos.EventInterestedQueryData;
import com.app.cingle.domain.interactor.dtos.EventListQueryData;
import com.app.cingle.presenters.interfaces.Event.EventContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class EventPresenter implements EventContract.Presenter {

    @NonNull
    private EventContract.View mEventView;
    private final UseCase getEventListUseCase;
    private final UseCase setEventInterestedUseCase;
    /**
     * The events on screen, given to the view through populateAdapter. While another page is
     * loading, the list may end with a null loading placeholder.
     */
    private List<Event> events;
    /**
     * Current page from the last response; loadMoreEvents requests the page after it.
     */
    private int page;
    private int lastPage;
    private int totalEvents;
    private boolean hasMorePages;

    @Inject
    public EventPresenter(@Named("eventList") UseCase getEventListUseCase,
                          @Named("eventInterested") UseCase setEventInterestedUseCase){
        this.getEventListUseCase = getEventListUseCase;
        this.setEventInterestedUseCase = setEventInterestedUseCase;

        events = new ArrayList<>();
        page = 1;
        totalEvents = 0;
        hasMorePages = false;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        getEventListUseCase.unsubscribe();
    }


    @Override
    public void setView(@NonNull EventContract.View eventView) {
        this.mEventView = eventView;
    }

    @Override
    public void getEventList(String lookingFor, String userId, double latitude, double longitude, View view) {
        // The request always asks for page 1, so it is a full reload, and its subscriber clears
        // the list before filling it.
        final int page = 1;

        EventListQueryData queryData = new EventListQueryData(userId, lookingFor, page, latitude, longitude);
        getEventListUseCase.setData(queryData);
        // The caller's View is only carried to the subscriber and handed back to the view in
        // populateAdapter.
        getEventListUseCase.execute(new EventListSubscriber(view));
    }

    @Override
    public void registerOnEvent(String eventId, String userId, String lookingFor, String picture, String latitude, String longitude, boolean interested) {
        // The argument order differs from this method's parameters: userId comes before eventId.
        EventInterestedQueryData queryData = new EventInterestedQueryData(
                userId, eventId, picture, latitude, longitude, interested);
        setEventInterestedUseCase.setData(queryData);
        setEventInterestedUseCase.execute(new EventRegisterSubscriber(eventId, userId, lookingFor, interested));
    }

    @Override
    public void loadMoreEvents(String lookingFor, String userId, double latitude, double longitude) {
        // A stored page of 2 gives a request for page 3. The stored page moves only when the
        // response arrives, so repeated calls made before then ask for the same page.
        final int page = getPage() + 1;


        EventListQueryData queryData = new EventListQueryData(userId, lookingFor, page, latitude, longitude);
        getEventListUseCase.setData(queryData);
        getEventListUseCase.execute(new LoadMoreEventsSubscriber());
    }

    @Override
    public int getPage() {
        return page;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCurrentTotalEvents() {
        return this.events.size();
    }

    @Override
    public void addLoadingEvent() {
        // null is the loading-row placeholder. getCurrentTotalEvents counts it until more events
        // arrive or their load fails.
        this.events.add(null);
    }


    @Override
    public boolean hasMorePages() {
        return this.hasMorePages;
    }

    public void setTotalEvents(int totalEvents) {
        this.totalEvents = totalEvents;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    private final class EventListSubscriber extends DefaultSubscriber<Events> {

        View view;

        private EventListSubscriber(View view) {
            this.view = view;
        }

        @Override
        public void onCompleted() {
            mEventView.hideSpinner();
        }

        @Override
        public void onError(Throwable e) {
            mEventView.showErrorModal(e);
        }

        @Override
        public void onNext(Events events) {
            // The parameter named events shadows the field, so the field is reached through
            // EventPresenter.this. Clearing first makes a reload replace the list rather than
            // append to it, and any placeholder goes too.
            EventPresenter.this.events.clear();
            EventPresenter.this.events.addAll(events.getItems());

            setPage(events.getCurrentPage());
            // Only page and hasMorePages are taken from the response; lastPage and totalEvents
            // keep their values.
            setHasMorePages(events.getHasMorePages());

            // The view receives both the response object and this presenter's list itself, so
            // later appends made here change the same list it was given.
            mEventView.populateAdapter(events, EventPresenter.this.events, view);

        }
    }

    private final class LoadMoreEventsSubscriber extends DefaultSubscriber<Events> {

        @Override
        public void onCompleted() {
            mEventView.hideSpinner();
        }

        @Override
        public void onError(Throwable e) {
            // The loading placeholder goes, as it does when the events arrive.
            EventPresenter.this.events.remove(null);
            mEventView.notifyEventAdapter();
            mEventView.showErrorModal(e);
        }

        @Override
        public void onNext(Events events) {
            setPage(events.getCurrentPage());
            setHasMorePages(events.getHasMorePages());
            // Items are appended before the first null, the placeholder from addLoadingEvent, is
            // removed, which leaves the old events followed by the new ones.
            EventPresenter.this.events.addAll(events.getItems());
            EventPresenter.this.events.remove(null);
            mEventView.notifyEventAdapter();

        }
    }


    private final class EventRegisterSubscriber extends DefaultSubscriber<Void> {

        String eventId;
        String userId;
        String lookingFor;
        boolean interested;

        EventRegisterSubscriber(String eventId, String userId, String lookingFor, boolean interested) {
            this.eventId = eventId;
            this.userId = userId;
            this.lookingFor = lookingFor;
            this.interested = interested;
        }

        @Override
        public void onCompleted() {
            // The registration result carries no data, so only completion and failure reach the
            // view.
            mEventView.hideSpinner();
        }

        @Override
        public void onError(Throwable e) {
            mEventView.showErrorModal(e);
        }

        @Override
        public void onNext(Void arg) {

        }
    }
}

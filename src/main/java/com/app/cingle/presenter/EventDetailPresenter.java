/*
 * Drives the event-detail screen. It loads one event with its first page of people, appends
 * further pages on demand, and keeps the like, shot and cheers flags in the people list in step
 * with the view. Each request sets its query on one of two injected use cases with setData, then
 * calls execute with an inner subscriber, which updates the paging fields and the list. setView
 * must come first, because only getEventDetail checks mEventView for null; the subscribers and the
 * state-change methods call it directly. The view and getCurrentPeople receive this list object
 * itself, not a copy.
 */
package com.app.cingle.presenter;

import android.support.annotation.NonNull;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Person;
import com.app.cingle.domain.interactor.DefaultSubscriber;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.interactor.dtos.EventDetailQueryData;
import com.app.cingle.domain.interactor.dtos.LikeStateQueryData;
import com.app.cingle.presenters.interfaces.Event.EventDetailContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Observable;

public class EventDetailPresenter implements EventDetailContract.Presenter {

    @NonNull
    private EventDetailContract.View mEventView;
    private final UseCase getEventDetailsUseCase;
    private final UseCase changeLikeStateUseCase;
    /**
     * Rows for the event. While another page is being requested, the list may end with a null
     * loading placeholder.
     */
    private List<Person> people;
    /**
     * Current page as reported by the last successful response; loadMorePeople asks for the page
     * after it.
     */
    private int page;
    private int lastPage;
    private int totalPeople;
    /**
     * Copied from each response, and false until the first response arrives.
     */
    private boolean hasMorePages;

    @Inject
    public EventDetailPresenter(@Named("eventDetails") UseCase getEventDetailsUseCase,
                          @Named("likeState") UseCase changeLikeStateUseCase){

        this.getEventDetailsUseCase = getEventDetailsUseCase;
        this.changeLikeStateUseCase = changeLikeStateUseCase;

        people = new ArrayList<>();
        page = 1;
        totalPeople = 0;
        hasMorePages = false;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }


    @Override
    public void setView(@NonNull EventDetailContract.View eventView) {
        this.mEventView = eventView;
    }

    @Override
    public void getEventDetail(String userId, String lookingFor, String eventId, String latitude, String longitude) {
        if(mEventView != null){
            mEventView.showSpinner();
        }
        // The first load always asks for page 1, whatever page is stored. The stored page changes
        // only when onNext copies in the response's current page.
        final int page = 1;

        EventDetailQueryData queryData = new EventDetailQueryData(userId, eventId, lookingFor, latitude, longitude, page);
        getEventDetailsUseCase.setData(queryData);
        getEventDetailsUseCase.execute(new EventDetailSubscriber());

    }

    @Override
    public void loadMorePeople(String userId, String lookingFor, String eventId, String latitude, String longitude) {
        // The next page is derived from the last one received: after page 3 has loaded, this asks
        // for page 4. Because page is updated only when the response arrives, two calls made
        // before then both ask for page 4.
        final int page = getPage() + 1;

        EventDetailQueryData queryData = new EventDetailQueryData(userId, eventId, lookingFor, latitude, longitude, page);
        getEventDetailsUseCase.setData(queryData);
        getEventDetailsUseCase.execute(new LoadMorePeopleSubscriber());
    }

    @Override
    public void updateCheersInListByUserId(String userId) {
       // Marks every person with this id, passing over the loading placeholder. indexOf returns the
       // first equal element, and the adapter is notified once for each match.
       Observable.from(people)
                .filter(person -> person != null && person.getId().equals(userId))
                .map(people::indexOf)
                .subscribe(index -> {
                    people.get(index).setHasCheers(true);
                    mEventView.notifyEventAdapter();
                });
    }

    @Override
    public void changeLikeState(int position, String personId, String userId, boolean hasLike) {
        // The like flag and the row are updated before the request is sent, and
        // LikeStatusSubscriber reverts them if the request fails.
        people.get(position).setHasLike(hasLike);
        mEventView.notifyItemChanged(position);

        LikeStateQueryData queryData = new LikeStateQueryData(userId, personId, hasLike);
        changeLikeStateUseCase.setData(queryData);
        // position and hasLike are captured now. If the list is reloaded or grows before a failure
        // comes back, the revert touches whatever row then sits at that position.
        changeLikeStateUseCase.execute(new LikeStatusSubscriber(position, hasLike));
    }

    @Override
    public void changeShotState(int position, boolean hasSend) {
        // This change is local only; no use case is called.
        people.get(position).setSendShot(hasSend);
        mEventView.notifyItemChanged(position);
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public int getLastPage() {
        return lastPage;
    }

    @Override
    public void changeListLikeState(int profilePosition, boolean hasLike) {
        // Unlike changeLikeState, this only updates the list and the row and sends no request.
        people.get(profilePosition).setHasLike(hasLike);
        mEventView.notifyItemChanged(profilePosition);
    }

    @Override
    public void changeCheersState(int profilePosition, boolean hasCheers) {
        // Notifies the whole adapter rather than the single item.
        people.get(profilePosition).setHasCheers(hasCheers);
        mEventView.notifyEventAdapter();
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getTotalPeople() {
        return this.totalPeople;
    }

    @Override
    public int getCurrentTotalPeople() {
        return this.people.size();
    }

    @Override
    public List<Person> getCurrentPeople() {
        return this.people;
    }

    @Override
    public void addLoadingPeople() {
        // null is the loading-row placeholder. It is counted by getCurrentTotalPeople until
        // LoadMorePeopleSubscriber removes it, when the page arrives or fails.
        this.people.add(null);
    }


    @Override
    public boolean hasMorePages() {
        return this.hasMorePages;
    }

    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    private final class EventDetailSubscriber extends DefaultSubscriber<EventDetail> {

        @Override
        public void onCompleted() {
            mEventView.hideSpinner();
        }

        @Override
        public void onError(Throwable e) {
            mEventView.showErrorModal(e);
        }

        @Override
        public void onNext(EventDetail eventDetail) {

            // A fresh detail load replaces the list rather than appending to it. This drops any
            // placeholder, and the paging fields are reset from the response.
            people.clear();
            people.addAll(eventDetail.getPeople().getItems());
            setPage(eventDetail.getPeople().getCurrentPage());
            setLastPage(eventDetail.getPeople().getLastPage());
            setTotalPeople(eventDetail.getPeople().getTotal());
            setHasMorePages(eventDetail.getPeople().getHasMorePages());

            mEventView.populateAdapter(people);
            mEventView.setInitialData(eventDetail);
        }
    }


    private final class LoadMorePeopleSubscriber extends DefaultSubscriber<EventDetail> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // The loading placeholder goes, as it does when the page arrives.
            people.remove(null);
            mEventView.notifyEventAdapter();
            mEventView.showErrorModal(e);
        }

        @Override
        public void onNext(EventDetail eventDetail) {

            setPage(eventDetail.getPeople().getCurrentPage());
            setLastPage(eventDetail.getPeople().getLastPage());
            setTotalPeople(eventDetail.getPeople().getTotal());
            setHasMorePages(eventDetail.getPeople().getHasMorePages());

            // New people are appended before the placeholder is removed. List.remove(Object)
            // removes only the first null, so the earlier rows come first and the new rows follow
            // them.
            people.addAll(eventDetail.getPeople().getItems());
            people.remove(null);
            mEventView.notifyEventAdapter();
        }
    }



    private final class LikeStatusSubscriber extends DefaultSubscriber<Void> {

        int position;
        boolean currentLikeStatus;

        LikeStatusSubscriber(int position, boolean currentLikeStatus) {
            this.position = position;
            this.currentLikeStatus = currentLikeStatus;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Sets the opposite of the flag that was sent, which is the state before the
            // optimistic update: a failed like sent as true sets hasLike back to false.
            people.get(position).setHasLike(!currentLikeStatus);
            mEventView.notifyItemChanged(position);
        }

        @Override
        public void onNext(Void arg) {

        }
    }
}

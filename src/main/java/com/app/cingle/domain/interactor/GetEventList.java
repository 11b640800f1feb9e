/*
 * Use case that loads a page of events for a user through the event repository, reading an
 * EventListQueryData from useCaseData. Validation happens when the observable is built. It throws
 * IllegalArgumentException for a wrong or missing data object, a null user id or lookingFor, or
 * page 0.
 */
package com.app.cingle.domain.interactor;

import com.app.cingle.domain.interactor.dtos.EventListQueryData;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;

import rx.Observable;

public class GetEventList extends UseCase {
    private final EventRepository eventRepository;

    @Inject
    public GetEventList(EventRepository eventRepository, SubscribeOn subscribeOn, ObserveOn observeOn) {
        super(subscribeOn, observeOn);
        this.eventRepository = eventRepository;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        if (useCaseData == null || !(useCaseData instanceof EventListQueryData)) {
            throw new IllegalArgumentException("Need to provide data through use case data");
        }

        final EventListQueryData data = (EventListQueryData) useCaseData;
        if (data.getUserId() == null || data.getLookingFor() == null || data.getPage() == 0) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        // The page goes before the coordinates here, unlike eventDetail, which takes the page
        // last.
        return eventRepository.listEvents(data.getUserId(), data.getLookingFor(), data.getPage(), data.getLatitude(), data.getLongitude());
    }
}

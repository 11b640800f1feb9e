/*
 * Use case that registers a user as interested in an event. It sends the user id, event id, a
 * picture value and a latitude and longitude to the event repository. Its EventInterestedQueryData
 * must be set as useCaseData first.
 */
package com.app.cingle.domain.interactor;

import com.app.cingle.domain.interactor.dtos.EventInterestedQueryData;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;

import rx.Observable;

public class SetEventInterested extends UseCase {
    private final EventRepository eventRepository;

    @Inject
    public SetEventInterested(EventRepository eventRepository, SubscribeOn subscribeOn, ObserveOn observeOn) {
        super(subscribeOn, observeOn);
        this.eventRepository = eventRepository;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        if (useCaseData == null || !(useCaseData instanceof EventInterestedQueryData)) {
            throw new IllegalArgumentException("Need to provide data through use case data");
        }

        final EventInterestedQueryData data = (EventInterestedQueryData) useCaseData;
        // Unlike the event list and detail use cases, every field here, including both
        // coordinates, must be non-null. A missing location therefore throws
        // IllegalArgumentException before anything reaches the repository.
        if (data.getUserId() == null || data.getEventId() == null || data.getPicture() == null || data.getLatitude() == null || data.getLongitude() == null) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        return eventRepository.registerInterested(data.getUserId(), data.getEventId(), data.getPicture(), data.getLatitude(), data.getLongitude());
    }
}

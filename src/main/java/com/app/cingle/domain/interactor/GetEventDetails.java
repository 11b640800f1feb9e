/*
 * Use case that fetches the details of one event. It passes the user id, the lookingFor filter,
 * the event id, a latitude and longitude pair and a page number to the event repository. Its input
 * is an EventDetailQueryData that must be set as useCaseData before building.
 */
package com.app.cingle.domain.interactor;

import com.app.cingle.domain.interactor.dtos.EventDetailQueryData;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;

import rx.Observable;

public class GetEventDetails extends UseCase {
    private final EventRepository eventRepository;

    @Inject
    public GetEventDetails(EventRepository eventRepository, SubscribeOn subscribeOn, ObserveOn observeOn) {
        super(subscribeOn, observeOn);
        this.eventRepository = eventRepository;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        if (useCaseData == null || !(useCaseData instanceof EventDetailQueryData)) {
            throw new IllegalArgumentException("Need to provide data through use case data");
        }

        final EventDetailQueryData data = (EventDetailQueryData) useCaseData;
        // Page 0 is rejected, so callers must pass a nonzero page. Latitude and longitude are not
        // checked and pass through as given.
        if (data.getUserId() == null || data.getEventId() == null || data.getLookingFor() == null || data.getPage()==0) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        return eventRepository.eventDetail(data.getUserId(), data.getLookingFor(), data.getEventId(), data.getLat(), data.getLon(), data.getPage());
    }
}

/*
 * Immutable carrier of the inputs for one event-detail query: requesting user, event, looking-for
 * filter, coordinates kept as strings, and a page number.
 */
package com.app.cingle.domain.interactor.dtos;

import com.app.cingle.domain.interactor.UseCaseData;

public class EventDetailQueryData implements UseCaseData {

    private final String userId;
    private final String eventId;
    private final String lookingFor;
    private final int page;
    private final String lat;
    private final String lon;

    /**
     * The parameter order here is userId, eventId, lookingFor, lat, lon, page, while
     * EventRepository.eventDetail takes lookingFor before eventId; the adjacent strings still
     * compile when swapped.
     */
    public EventDetailQueryData(String userId, String eventId, String lookingFor, String lat, String lon, int page) {
        this.userId = userId;
        this.eventId = eventId;
        this.lookingFor = lookingFor;
        this.page = page;
        this.lat = lat;
        this.lon = lon;
    }

    public int getPage() {
        return page;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public String getEventId() {
        return eventId;
    }

    public String getUserId() {
        return userId;

    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}

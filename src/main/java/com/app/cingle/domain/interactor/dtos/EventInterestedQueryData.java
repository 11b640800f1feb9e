/*
 * Immutable carrier for marking a user's interest in an event, bundling user and event ids, a
 * picture string, coordinates as strings and the interested flag.
 */
package com.app.cingle.domain.interactor.dtos;

import com.app.cingle.domain.interactor.UseCaseData;

public class EventInterestedQueryData implements UseCaseData {

    private final String userId;
    private final String eventId;
    private final String picture;
    private final String latitude;
    private final String longitude;

    /**
     * Kept apart from the strings; EventRepository.registerInterested takes the other five values
     * but not this flag.
     */
    private final boolean interested;

    /**
     * Takes picture before latitude and longitude, matching the order of registerInterested's
     * string parameters.
     */
    public EventInterestedQueryData(String userId, String eventId,String picture,String latitude,String longitude, boolean interested) {
        this.userId = userId;
        this.eventId = eventId;
        this.picture = picture;
        this.latitude = latitude;
        this.longitude = longitude;

        this.interested = interested;
    }


    public String getUserId() {

        return userId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getPicture() {
        return picture;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean getInterested() {
        return interested;
    }
}

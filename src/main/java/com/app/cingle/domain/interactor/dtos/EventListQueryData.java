/*
 * Carries the inputs for one page of the event list: user id, looking-for filter, page number, and
 * coordinates as doubles rather than the strings used by the detail query.
 */
package com.app.cingle.domain.interactor.dtos;

import com.app.cingle.domain.interactor.UseCaseData;

public class EventListQueryData implements UseCaseData {

    private final String userId;
    private final int page;
    private final String lookingFor;
  double latitude;
    double longitude;

    /**
     * Arguments come in the same order that EventRepository.listEvents takes them.
     */
    public EventListQueryData(String userId, String lookingFor, int page, double latitude, double longitude) {
        this.userId=userId;
        this.lookingFor = lookingFor;
        this.page = page;
        this.latitude=latitude;
        this.longitude=longitude;
    }

    public String getUserId() {
        return userId;
    }

    public int getPage() {
        return page;

    }


    public String getLookingFor() {
        return lookingFor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

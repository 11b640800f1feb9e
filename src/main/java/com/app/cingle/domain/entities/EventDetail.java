package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an event's detail: the event itself and one page of the people going.
 */
public class EventDetail {

    @SerializedName("event")
    @Expose
    private EventInfo event;
    @SerializedName("people")
    @Expose
    private EventPeople people = new EventPeople();

    public EventInfo getEvent() {
        return event;
    }

    public EventPeople getPeople() {
        return people;
    }
}

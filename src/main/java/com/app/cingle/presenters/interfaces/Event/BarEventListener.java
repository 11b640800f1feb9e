/*
 * Declares the callbacks that open an event's or a bar's detail from plain string and boolean
 * data, report registration on an event or bar together with a boolean state, and refresh the
 * drink badge.
 */
package com.app.cingle.presenters.interfaces.Event;

/**
 * Interface to share the state between activities and views
 */

public interface BarEventListener {
    void showEventDetail(String barEventId, String barEventName, String barEventImage,
                         boolean barEventLikeState, String barEventAddress);

    void showBarDetail(String barId, String barName, String barAddress,
                       String barDescription, String barImage, boolean likeState, String barCityId);

    void registerOnEvent(String barEventId, boolean barState);

    void updateBadgeDrink();

    void registerOnBar (String barId, boolean barState);
}

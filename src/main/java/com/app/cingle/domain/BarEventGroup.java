/*
 * Mutable holder that groups bar events around one map position, with a main bar or a single
 * event. It starts with an empty list and isAnkored set to false.
 */
package com.app.cingle.domain;

import com.app.cingle.domain.entities.Event;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BarEventGroup {

    public List<BarEvent> barsEvents;
    public Boolean isAnkored;
    public Bar mainBar;
    public Event uniqueEvent;
    public LatLng cords;

    public BarEventGroup () {
        barsEvents = new ArrayList<>();
        isAnkored = false;
    }

}

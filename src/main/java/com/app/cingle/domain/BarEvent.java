package com.app.cingle.domain;

import com.app.cingle.domain.entities.Event;

/**
 * One row of the places list: either a bar (isBar true, getBar set) or an event (getEvent set).
 */
public class BarEvent {

    private Bar bar;
    private Event event;
    private boolean isBar;

    public BarEvent() {
    }

    public Bar getBar() {
        return bar;
    }

    public void setBar(Bar bar) {
        this.bar = bar;
    }

    public boolean isBar() {
        return isBar;
    }

    public void setBar(boolean isBar) {
        this.isBar = isBar;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}

package com.app.cingle.domain;

/**
 * A place the user marked as interested and when (milliseconds); kept as a Gson list in
 * preferences, so the field names are the stored keys.
 */
public class BarInterested {

    private String id;
    private long dateRegister;

    public BarInterested(String id, long dateRegister) {
        this.id = id;
        this.dateRegister = dateRegister;
    }

    public String getId() {
        return id;
    }

    public long getDateRegister() {
        return dateRegister;
    }
}

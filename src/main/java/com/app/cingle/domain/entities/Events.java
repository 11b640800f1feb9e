package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one page of the event list; missing numbers read as 0 and a missing flag as false.
 */
public class Events {

    @SerializedName("items")
    @Expose
    private List<Event> items = new ArrayList<>();
    @SerializedName("currentPage")
    @Expose
    private int currentPage;
    @SerializedName("hasMorePages")
    @Expose
    private boolean hasMorePages;

    public List<Event> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean getHasMorePages() {
        return hasMorePages;
    }
}

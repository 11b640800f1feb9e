/*
 * Holds one page of the people going to an event, filled by Gson from the JSON keys named on each
 * field. The class has only getters, so its values are the ones parsed.
 */
package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one page of the people going to an event; missing numbers read as 0.
 */
public class EventPeople {

    /**
     * Starts as an empty list, so it stays empty rather than null when the answer has no items.
     */
    @SerializedName("items")
    @Expose
    private List<Person> items = new ArrayList<>();
    @SerializedName("currentPage")
    @Expose
    private int currentPage;
    @SerializedName("lastPage")
    @Expose
    private int lastPage;
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("hasMorePages")
    @Expose
    private boolean hasMorePages;

    public List<Person> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getTotal() {
        return total;
    }

    public boolean getHasMorePages() {
        return hasMorePages;
    }
}

package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of an event in the place list (an item of list_places, inside a bar's "events" or on
 * its own with is_without_bar "1") and in the event list. Numbers arrive as strings: the callers
 * parse latitude, longitude and distance with Double.valueOf and people_count with
 * Integer.parseInt.
 */
public class Event {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("picture")
    @Expose
    private String picture;
    @SerializedName("day")
    @Expose
    private String day;
    @SerializedName("month")
    @Expose
    private String month;
    /**
     * "0" bar, "1" disco, "2" event (enums/PlaceType).
     */
    @SerializedName("place_type")
    @Expose
    private String placeType;
    @SerializedName("site_id")
    @Expose
    private String siteId;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    /**
     * Metres from the position sent with the request.
     */
    @SerializedName("distance")
    @Expose
    private String distance;
    /**
     * "1" for an event that asks for a code.
     */
    @SerializedName("is_private")
    @Expose
    private String isPrivate;
    @SerializedName("people_count")
    @Expose
    private String peopleCount = "0";
    /**
     * Starts empty, so it stays empty rather than null when "people_display" is missing.
     */
    @SerializedName("people_display")
    @Expose
    private List<PersonDisplay> peopleDisplay = new ArrayList<>();
    @SerializedName("interested")
    @Expose
    private boolean interested;
    /**
     * Kept as text because BarServices tests the raw JSON value with optString("is_without_bar")
     * against "1".
     */
    @SerializedName("is_without_bar")
    @Expose
    private String isWithoutBar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getPlace_type() {
        return placeType;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * The raw flag; callers compare it with "1".
     */
    public String isPrivate() {
        return isPrivate;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public List<PersonDisplay> getPeopleDisplay() {
        return peopleDisplay;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    /**
     * True for "1" (or "true"); a missing flag reads as false.
     */
    public boolean getIsWithoutBar() {
        return "1".equals(isWithoutBar) || "true".equalsIgnoreCase(isWithoutBar);
    }
}

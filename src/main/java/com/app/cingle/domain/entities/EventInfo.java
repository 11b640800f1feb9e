package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the event shown in the event detail header. An event inside a place carries the
 * place as "site"; an event without a place carries its organizer's name and picture as
 * "bar_name" and "picture_bar".
 */
public class EventInfo {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("picture")
    @Expose
    private String picture;
    @SerializedName("picture_bar")
    @Expose
    private String pictureBar;
    @SerializedName("bar_name")
    @Expose
    private String barName;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("month")
    @Expose
    private String month;
    /**
     * Text, so setText shows it rather than looking it up as a resource id.
     */
    @SerializedName("day")
    @Expose
    private String day;
    @SerializedName("is_without_bar")
    @Expose
    private String isWithoutBar;
    @SerializedName("site")
    @Expose
    private EventSite site;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureBar() {
        return pictureBar;
    }

    public String getBarName() {
        return barName;
    }

    public String getAddress() {
        return address;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    /**
     * True for "1" (or "true"); a missing flag reads as false.
     */
    public boolean getIsWithoutBar() {
        return "1".equals(isWithoutBar) || "true".equalsIgnoreCase(isWithoutBar);
    }

    /**
     * Null for an event without a place.
     */
    public EventSite getSite() {
        return site;
    }
}

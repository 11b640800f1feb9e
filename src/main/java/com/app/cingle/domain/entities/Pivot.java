package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the link between a person and the event or place a list is about. No caller reads
 * it yet; the fields only name the JSON keys.
 */
public class Pivot {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("event_id")
    @Expose
    private String eventId;
    @SerializedName("site_id")
    @Expose
    private String siteId;
}

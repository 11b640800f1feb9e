package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one friend two people have in common. No caller reads it yet; the fields only
 * name the JSON keys.
 */
public class MutualFriends {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("foto")
    @Expose
    private String foto;
}

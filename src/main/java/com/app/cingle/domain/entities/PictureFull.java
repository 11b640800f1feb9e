package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a person's main picture in its sizes.
 */
public class PictureFull {

    @SerializedName("foto")
    @Expose
    private String foto;
    @SerializedName("foto_small")
    @Expose
    private String fotoSmall;
    @SerializedName("foto_medium")
    @Expose
    private String fotoMedium;

    public String getFoto_medium() {
        return fotoMedium;
    }
}

/*
 * Narrow Gson-mapped view of a person that carries only a picture string and a nested Pivot
 * object, with plain getters and setters and no conversion of either value.
 */
package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonDisplay {

    @SerializedName("picture")
    @Expose
    private String picture;
    /**
     * Same Pivot type that Person maps under its pivot key.
     */
    @SerializedName("pivot")
    @Expose
    private Pivot pivot;

    /**
     * 
     * @return
     *     The picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * 
     * @param picture
     *     The picture
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * 
     * @return
     *     The pivot
     */
    public Pivot getPivot() {
        return pivot;
    }

    /**
     * 
     * @param pivot
     *     The pivot
     */
    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

}

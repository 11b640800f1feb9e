/*
 * Holds two counts that Gson reads from a JSON object with the keys site_count and reserve_count.
 * Both are boxed Integers, so either one stays null when its key is missing.
 */
package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsideBarCount {
    @SerializedName("site_count")
    @Expose
    private Integer siteCount;
    @SerializedName("reserve_count")
    @Expose
    private Integer reserveCount;


    public Integer getSiteCount() {
        return siteCount;
    }

    public void setSiteCount(Integer siteCount) {
        this.siteCount = siteCount;
    }

    public Integer getReserveCount() {
        return reserveCount;
    }

    public void setReserveCount(Integer reserveCount) {
        this.reserveCount = reserveCount;
    }

}

package com.app.cingle.domain.interactor.dtos;

import com.app.cingle.domain.interactor.UseCaseData;

/**
 * Site-count query: user id, site id and lookingFor, in the order getSiteCount takes them. An id
 * of 0 means unset.
 */
public class BarCountQueryData implements UseCaseData {

    private final int userId;
    private final int siteId;
    private final String lookingFor;

    public BarCountQueryData(int userId, int siteId, String lookingFor) {
        this.userId = userId;
        this.siteId = siteId;
        this.lookingFor = lookingFor;
    }

    public int getUserId() {
        return userId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getLookingFor() {
        return lookingFor;
    }
}

package com.app.cingle.domain.repository;

import com.app.cingle.domain.entities.InsideBarCount;

import rx.Observable;

/**
 * Interface that represents a Repository for getting {@link InsideBarCount} related data.
 */
public interface BarRepository {

    /**
     * User id comes before site id; both are ints, so a swap compiles unnoticed.
     */
    Observable<InsideBarCount> getSiteCount(int userId,int siteId,String lookingFor);
}

package com.app.cingle.domain.repository;

import com.app.cingle.domain.entities.InsideBarCount;

import rx.Observable;

/**
 * Interface that represents a Repository for getting {@link InsideBarCount} related data.
 */
public interface BarRepository {

    /**
     * Page number comes before page limit; both are ints, so a swap compiles unnoticed.
     */
    Observable<InsideBarCount> getSiteCount(int pageNumer,int pageLimit,String lookingFor);
}

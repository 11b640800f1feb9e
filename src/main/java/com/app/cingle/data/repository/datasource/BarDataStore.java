package com.app.cingle.data.repository.datasource;

import com.app.cingle.domain.entities.InsideBarCount;

import rx.Observable;

/**
 * Source of bar site counts for a page, a POI and a name; the repository only uses the cloud
 * implementation.
 */
public interface BarDataStore {

  Observable<InsideBarCount> getSiteCount(int page, int POI, String name);
}

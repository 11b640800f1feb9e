package com.app.cingle.data.repository.datasource;

import com.app.cingle.domain.entities.InsideBarCount;

import rx.Observable;

/**
 * Source of bar site counts for a user, a site and a lookingFor value; the repository only uses
 * the cloud implementation.
 */
public interface BarDataStore {

  Observable<InsideBarCount> getSiteCount(int userId, int siteId, String lookingFor);
}

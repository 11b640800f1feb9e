/*
 * Network-backed BarDataStore that forwards site-count requests straight to the InsideBarService
 * it was built with. Its constructor is package-private, so only code in this package, such as
 * BarDataStoreFactory, can construct it.
 */
package com.app.cingle.data.repository.datasource;

import com.app.cingle.data.net.InsideBarService;
import com.app.cingle.domain.entities.InsideBarCount;

import rx.Observable;

public class CloudBarDataStore implements BarDataStore {

  private final InsideBarService barService;

  CloudBarDataStore(InsideBarService barService) {
    this.barService = barService;
  }

  @Override
  public Observable<InsideBarCount> getSiteCount(int userId, int siteId, String lookingFor) {
    return this.barService.getSiteCount(userId, siteId, lookingFor);
  }
}

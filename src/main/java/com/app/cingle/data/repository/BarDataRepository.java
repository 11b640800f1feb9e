/*
 * Serves bar site counts by building a fresh cloud data store from the injected factory on each
 * call and returning that store's Observable unchanged. Nothing is cached between calls.
 */
package com.app.cingle.data.repository;

import com.app.cingle.data.repository.datasource.BarDataStore;
import com.app.cingle.data.repository.datasource.BarDataStoreFactory;
import com.app.cingle.domain.entities.InsideBarCount;
import com.app.cingle.domain.repository.BarRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class BarDataRepository implements BarRepository {
  private final BarDataStoreFactory barDataStoreFactory;

  @Inject
  public BarDataRepository(BarDataStoreFactory dataStoreFactory){
    this.barDataStoreFactory = dataStoreFactory;
  }

  @Override
  public Observable<InsideBarCount> getSiteCount(int userId, int siteId, String lookingFor) {
    // Each request gets a new store, and with it a new service client.
    BarDataStore dataStore = this.barDataStoreFactory.createCloudDataStore();
    return dataStore.getSiteCount(userId, siteId, lookingFor);
  }
}

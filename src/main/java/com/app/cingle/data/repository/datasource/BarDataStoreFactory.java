/*
 * Builds network-backed bar data stores. Each createCloudDataStore call makes a new ApiConnection
 * client, creates an InsideBarService from it and wraps that service in CloudBarDataStore.
 */
package com.app.cingle.data.repository.datasource;

import com.app.cingle.data.net.ApiConnection;
import com.app.cingle.data.net.InsideBarService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BarDataStoreFactory {

  @Inject
  public BarDataStoreFactory() {
  }

  /**
   * Create {@link BarDataStore} to retrieve data from the Cloud.
   */
  public BarDataStore createCloudDataStore() {
    InsideBarService insideBarService = new ApiConnection().createClient().create(InsideBarService.class);
    return new CloudBarDataStore(insideBarService);
  }
}

/*
 * Builds network-backed event stores. Each createCloudDataStore call creates a new ApiConnection
 * client and EventService and wraps them in CloudEventDataStore.
 */
package com.app.cingle.data.repository.datasource;

import com.app.cingle.data.net.ApiConnection;
import com.app.cingle.data.net.EventService;

import javax.inject.Inject;

public class EventDataStoreFactory {

  @Inject
  public EventDataStoreFactory() {
  }

  public EventDataStore createCloudDataStore() {
    EventService eventService = new ApiConnection().createClient().create(EventService.class);
    return new CloudEventDataStore(eventService);
  }
}

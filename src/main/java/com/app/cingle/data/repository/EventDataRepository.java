/*
 * Serves event lists, event details and user actions on events (interest, like, unlike) and keeps
 * no state apart from the injected factory. Every method asks that factory for a cloud data store
 * and returns the store's Observable as is, so each call builds its own store and service client,
 * and calls may come in any order. Arguments go through in the order they arrive; any reordering
 * for the network layer happens inside the store.
 */
package com.app.cingle.data.repository;

import com.app.cingle.data.repository.datasource.EventDataStore;
import com.app.cingle.data.repository.datasource.EventDataStoreFactory;
import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;
import com.app.cingle.domain.repository.EventRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class EventDataRepository implements EventRepository {
  private final EventDataStoreFactory eventDataStoreFactory;

  @Inject
  public EventDataRepository(EventDataStoreFactory dataStoreFactory){
    this.eventDataStoreFactory = dataStoreFactory;
  }

  @Override
  public Observable<Events> listEvents(String userId, String lookingFor, int page, double latitude, double longitude) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    // Page comes before the coordinates here, matching EventDataStore; the cloud store moves it to
    // the end for the service.
    return  dataStore.listEvents(userId, lookingFor, page, latitude, longitude);
  }

  @Override
  public Observable<EventDetail> eventDetail(String userId, String lookingFor, String eventId, String latitude, String longitude,
                                             int page) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.eventDetail(userId, lookingFor, eventId, latitude, longitude, page);
  }

  @Override
  public Observable<Void> registerInterested(String userId, String eventId, String picture, String latitude, String longitude) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.registerInterested(userId, eventId, picture, latitude, longitude);
  }

  /**
   * Like and unlike send only the sender and receiver ids.
   */
  @Override
  public Observable<Void> registerLike(String senderId, String receiverId) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.registerLike(senderId, receiverId);
  }

  @Override
  public Observable<Void> unRegisterLike(String senderId, String receiverId) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.unRegisterLike(senderId, receiverId);
  }
}

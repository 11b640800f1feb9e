package com.app.cingle.data.repository;

import com.app.cingle.data.repository.datasource.EventDataStore;
import com.app.cingle.data.repository.datasource.EventDataStoreFactory;
import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;
import com.app.cingle.domain.repository.EventRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Singleton facade over the event endpoints; each method builds a new cloud store and returns its
 * Observable unchanged, so subscription and error handling belong to the caller.
 */
@Singleton
public class EventDataRepository implements EventRepository {
  private final EventDataStoreFactory eventDataStoreFactory;

  @Inject
  public EventDataRepository(EventDataStoreFactory dataStoreFactory){
    this.eventDataStoreFactory = dataStoreFactory;
  }

  @Override
  public Observable<Events> listEvents(String authToken, String userId, int page, double latitude, double longitude) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return  dataStore.listEvents(authToken, userId, page, latitude, longitude);
  }

  /**
   * Arguments go to the store by position, so this parameter order must stay in step with the
   * store's eventDetail signature.
   */
  @Override
  public Observable<EventDetail> eventDetail(String authToken, String userId, String countryId, String evenId, String password,
                                             int page) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.eventDetail(authToken, userId, countryId, evenId, password, page);
  }

  @Override
  public Observable<Void> registerInterested(String authToken, String userId, String evenId, String type, String password) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.registerInterested(authToken, userId, evenId, type, password);
  }

  /**
   * Like and unlike send only the event owner and event id, with no auth token or user id.
   */
  @Override
  public Observable<Void> registerLike(String eventOwner, String eventId) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.registerLike(eventOwner, eventId);
  }

  @Override
  public Observable<Void> unRegisterLike(String eventOwner, String eventId) {
    EventDataStore dataStore = this.eventDataStoreFactory.createCloudDataStore();
    return dataStore.unRegisterLike(eventOwner, eventId);
  }
}

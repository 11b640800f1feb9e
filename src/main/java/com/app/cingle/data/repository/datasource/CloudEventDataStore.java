package com.app.cingle.data.repository.datasource;

import com.app.cingle.data.net.EventService;
import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import rx.Observable;

public class CloudEventDataStore implements EventDataStore {

  private final EventService eventService;

  /**
   * Package-private; EventDataStoreFactory builds it with a new service on every call.
   */
  CloudEventDataStore(EventService eventService) {
    this.eventService = eventService;
  }

  @Override
  public Observable<Events> listEvents(String authToken, String userId, int page, double latitude , double longitude) {
    // The service takes latitude and longitude before page, unlike this method's signature, so the
    // arguments are reordered here and must not be passed straight through.
    return this.eventService.listEvents(authToken, userId, latitude, longitude, page);
  }

  @Override
  public Observable<EventDetail> eventDetail(String authToken, String userId, String countryId, String password, String type, int page) {
    return this.eventService.eventDetail(authToken, userId, countryId, password, type, page);
  }

  @Override
  public Observable<Void> registerInterested(String authToken, String userId, String evenId, String type, String password) {
    return this.eventService.registerInterested(authToken, userId, evenId, type, password);
  }

  @Override
  public Observable<Void> registerLike(String cd, String eventID) {
    return this.eventService.registerLike(cd, eventID);
  }

  @Override
  public Observable<Void> unRegisterLike(String cd, String eventID) {
    return this.eventService.unRegisterLike(cd, eventID);
  }
}

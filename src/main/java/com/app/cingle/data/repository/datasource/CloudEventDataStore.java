/*
 * Network-backed EventDataStore that passes every call directly to the EventService it holds, with
 * no caching, retries or mapping. Instances come from EventDataStoreFactory in this package
 * through the package-private constructor.
 */
package com.app.cingle.data.repository.datasource;

import com.app.cingle.data.net.EventService;
import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import rx.Observable;

public class CloudEventDataStore implements EventDataStore {

  private final EventService eventService;

  CloudEventDataStore(EventService eventService) {
    this.eventService = eventService;
  }

  @Override
  public Observable<Events> listEvents(String userId, String lookingFor, int page, double latitude , double longitude) {
    // The service takes latitude and longitude before page, unlike the store interface, so the
    // arguments are reordered here. Keep this order in step with the service signature when either
    // side changes.
    return this.eventService.listEvents(userId, lookingFor, latitude, longitude, page);
  }

  @Override
  public Observable<EventDetail> eventDetail(String userId, String lookingFor, String eventId, String latitude, String longitude, int page) {
    return this.eventService.eventDetail(userId, lookingFor, eventId, latitude, longitude, page);
  }

  @Override
  public Observable<Void> registerInterested(String userId, String eventId, String picture, String latitude, String longitude) {
    return this.eventService.registerInterested(userId, eventId, picture, latitude, longitude);
  }

  @Override
  public Observable<Void> registerLike(String senderId, String receiverId) {
    return this.eventService.registerLike(senderId, receiverId);
  }

  @Override
  public Observable<Void> unRegisterLike(String senderId, String receiverId) {
    return this.eventService.unRegisterLike(senderId, receiverId);
  }
}

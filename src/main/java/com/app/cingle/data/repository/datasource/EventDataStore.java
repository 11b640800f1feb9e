package com.app.cingle.data.repository.datasource;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import rx.Observable;

/**
 * Contract for event data. Every call returns an Observable, and the write calls emit Void, so
 * callers only learn of completion or error.
 */
public interface EventDataStore {

  Observable<Events> listEvents(String authToken, String userId, int page, double latitude, double longitude);
  Observable<EventDetail> eventDetail(String authToken, String userId, String countryId, String evenId, String password, int page);
  Observable<Void> registerInterested(String authToken, String userId, String evenId, String name, String type);
  Observable<Void> registerLike(String eventOwner, String eventId);
  Observable<Void> unRegisterLike(String eventOwner, String eventId);
}

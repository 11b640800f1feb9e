/*
 * Contract for event data sources, with every call returning an rx Observable. It covers listing
 * events by page and coordinates, fetching one event's details, and recording interest, likes and
 * unlikes; the three action calls emit Void.
 */
package com.app.cingle.data.repository.datasource;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import rx.Observable;

public interface EventDataStore {

  Observable<Events> listEvents(String userId, String lookingFor, int page, double latitude, double longitude);
  Observable<EventDetail> eventDetail(String userId, String lookingFor, String eventId, String latitude, String longitude, int page);
  Observable<Void> registerInterested(String userId, String eventId, String picture, String latitude, String longitude);
  Observable<Void> registerLike(String senderId, String receiverId);
  Observable<Void> unRegisterLike(String senderId, String receiverId);
}

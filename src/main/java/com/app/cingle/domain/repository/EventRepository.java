/*
 * Contract for event data as RxJava Observables: a paged list near a location, one event's detail,
 * liking and unliking another user, and registering interest in an event; the Void streams carry
 * no data value.
 */
package com.app.cingle.domain.repository;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import rx.Observable;

public interface EventRepository {

    Observable<Events> listEvents(String userId, String lookingFor, int page, double latitude, double longitude);
    /**
     * Coordinates are strings here but doubles in listEvents.
     */
    Observable<EventDetail> eventDetail(String userId, String lookingFor, String eventId, String lat, String lon, int page);
    public Observable<Void> registerLike(String senderId, String receiverId);
    public Observable<Void> unRegisterLike(String senderId, String receiverId);
    Observable<Void> registerInterested(final String userId,final String eventId,
                                                    String picUrl,
                                                    String latitude,
                                                    String longitude);
}

/*
 * Declares Retrofit endpoints returning RxJava Observables: a paged event list near a location, a
 * paged detail view of one event, and form-encoded posts for registering interest and for liking
 * or unliking a user.
 */
package com.app.cingle.data.net;

import com.app.cingle.domain.entities.EventDetail;
import com.app.cingle.domain.entities.Events;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface EventService {
    /**
     * Coordinates go into the path as doubles here, while eventDetail sends them as lat/lon query
     * strings. The page parameter selects which result page is returned.
     */
    @GET("events/{user_id}/{looking_for}/{latitude}/{longitude}")
    Observable<Events> listEvents(@Path("user_id") String user, @Path("looking_for") String looking, @Path("latitude") double latitude, @Path("longitude") double longitude,
                                  @Query("page") int pageNum);


    @GET("user/{user_id}/{looking_for}/event/{event_id}")
    Observable<EventDetail> eventDetail(@Path("user_id") String user, @Path("looking_for") String looking,
                                        @Path("event_id") String event_id, @Query("lat") String latitude, @Query("lon") String longitude,
                                        @Query("page") int pageNum);


    /**
     * Fields are sent as a form-encoded body, and the Void result means no response body is
     * converted.
     */
    @FormUrlEncoded
    @POST("events/event/user")
    Observable<Void> registerInterested(@Field("user_id") String userId, @Field("event_id") String event_id,
                                        @Field("picture") String picture, @Field("lat") String latitude,
                                        @Field("long") String longitude);


    /**
     * Like and unlike send the same sender_id and receiver_id fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("like")
    Observable<Void> registerLike(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

    @FormUrlEncoded
    @POST("unlike")
    Observable<Void> unRegisterLike(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

}

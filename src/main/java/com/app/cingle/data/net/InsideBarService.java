/*
 * Posts a user id, site id and looking_for value as form fields and emits the returned
 * InsideBarCount.
 */
package com.app.cingle.data.net;

import com.app.cingle.domain.entities.InsideBarCount;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface InsideBarService {

    @FormUrlEncoded
    @POST("site_count")
    Observable<InsideBarCount> getSiteCount(@Field("idusuario") int userId, @Field("idsitio") int siteId, @Field("looking_for") String lookingFor);

}

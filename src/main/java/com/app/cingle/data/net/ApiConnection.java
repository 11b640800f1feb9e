package com.app.cingle.data.net;

import com.app.cingle.service.HttpService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the Retrofit services (EventService, InsideBarService). It talks
 * to the same server as HttpService; answers are Gson models wrapped in RxJava observables.
 */
public class ApiConnection {

    public Retrofit createClient() {
        String baseUrl = HttpService.URLBASE2.endsWith("/") ? HttpService.URLBASE2 : HttpService.URLBASE2 + "/";
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

/*
 * Logs the Firebase registration token at error level whenever Firebase reports a refresh; the
 * token is read from the FirebaseInstanceId singleton and is not stored or sent anywhere here.
 */
package com.app.cingle.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {

        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Log the token
        Log.e(TAG, "Refreshed token: " + refreshedToken);

    }
}

// Stand-in for the Facebook SDK's GraphRequest, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request for the signed-in person (/me). The profile comes from ProfileSource; the
 * answer holds the fields named in the "fields" parameter (id and name when none is given).
 */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        /**
         * object is null when the request failed.
         */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Runs the request later on the main thread and calls the callback there.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        try {
            JSONObject me = ProfileSource.readProfile();
            String fields = parameters.getString("fields");
            if (fields == null || fields.trim().isEmpty()) {
                fields = "id,name";
            }
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty() && me.has(name)) {
                    answer.put(name, me.get(name));
                }
            }
            return new GraphResponse(answer, null);
        } catch (FacebookException | JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}

package com.app.cingle.util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answer of an HttpService call that returns a JSON array (an object answer comes wrapped in a
 * one-element array).
 */
public interface JsonArrayHttpCallBack {

    /**
     * The answer body; may be null.
     */
    void onSuccess(JSONArray array) throws JSONException;

    void onError(Exception exception);
}

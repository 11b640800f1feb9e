package com.app.cingle.util;

import org.json.JSONObject;

/**
 * Answer of an HttpService call that returns a JSON object.
 */
public interface JsonHttpCallBack {

    /**
     * The answer body; may be null.
     */
    void onSuccess(JSONObject object);

    void onError(Exception exception);
}

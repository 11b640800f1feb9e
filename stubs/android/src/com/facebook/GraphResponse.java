// Stand-in for the Facebook SDK's GraphResponse, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a Graph request: the object asked for, or an error message.
 */
public final class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    /**
     * Null when the request failed.
     */
    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error: " + error : object) + "}";
    }
}

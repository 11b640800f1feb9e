package com.app.cingle.util;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Turns push payloads (the data map of a message, or the extras of a background intent) into the
 * JSON text NotificationHandler reads.
 */
public class FCMDataParser {

    private FCMDataParser() {
    }

    /**
     * The data map as a JSON object text; values stay strings.
     */
    public static String mapToJson(Map<String, String> data) {
        JSONObject json = new JSONObject();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * The intent's extras as a JSON object text; no extras give "{}".
     */
    public static String parseIntentToJson(Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * For each key whose value is JSON object text, replaces the text in json by the parsed object
     * (in place). Values that are not JSON object text are left as they are. Returns json.
     */
    public static JSONObject parseAdditionalData(List<String> keys, JSONObject json) {
        if (keys == null || json == null) {
            return json;
        }
        for (String key : keys) {
            Object value = json.opt(key);
            if (value instanceof String) {
                try {
                    json.put(key, new JSONObject((String) value));
                } catch (JSONException e) {
                    // Not JSON object text: keep the original value.
                }
            }
        }
        return json;
    }
}

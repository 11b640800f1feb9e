/*
 * Base for the JSON-backed domain objects: it holds one org.json JSONObject and forwards typed
 * reads, writes and removal to it. The get methods throw when a key is missing or has the wrong
 * type, while the opt methods return a fallback instead. Subclasses therefore call get inside try
 * blocks and opt where a default is acceptable. All access goes to the same object, so changes
 * made through put or remove show up in getData and toString.
 */
package com.app.cingle.domain;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataObject {

    public static final String created_at = "created_at";
    public static final String updated_at = "updated_at";

    /**
     * Stored by reference from the constructor, so the caller, getData users and this wrapper all
     * see each other's changes.
     */
    private JSONObject mData;

    public DataObject(JSONObject mData) {
        this.mData = mData;
    }

    public JSONObject getData() {
        return this.mData;
    }

    public String getString(String key) throws Exception {
        return this.mData.getString(key);
    }

    public int getInt(String key) throws Exception {
        return this.mData.getInt(key);
    }

    public boolean getBoolean(String key) throws Exception {
        return this.mData.getBoolean(key);
    }

    public JSONObject getJSONObject(String key) throws Exception {
        return this.mData.getJSONObject(key);
    }

    public JSONArray getJSONArray(String key) throws Exception {
        return this.mData.getJSONArray(key);
    }

    public double getDouble(String key) throws Exception {
        return this.mData.getDouble(key);
    }

    public Object get(String key) throws Exception {
        return this.mData.get(key);
    }

    public Object opt(String key) throws Exception {
        return this.mData.opt(key);
    }

    public String optString(String key) {
        // Without a fallback, a missing key gives an empty string here, 0 from optInt, false from
        // optBoolean, null from the object and array variants, and NaN from optDouble.
        return this.mData.optString(key);
    }

    public int optInt(String key) {
        return this.mData.optInt(key);
    }

    public boolean optBoolean(String key) {
        return this.mData.optBoolean(key);
    }

    public JSONObject optJSONObject(String key) {
        return this.mData.optJSONObject(key);
    }

    public JSONArray optJSONArray(String key) {
        return this.mData.optJSONArray(key);
    }

    public double optDouble(String key) {
        return this.mData.optDouble(key);
    }

    public String optString(String key, String fallback) {
        return this.mData.optString(key, fallback);
    }

    public int optInt(String key, int fallback) {
        return this.mData.optInt(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return this.mData.optBoolean(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return this.mData.optDouble(key, fallback);
    }

    public JSONObject put(String key, boolean value) throws Exception {
        // Each put returns the same underlying object; the double overload throws for NaN or
        // infinite values.
        return this.mData.put(key, value);
    }

    public JSONObject put(String key, String value) throws Exception {
        return this.mData.put(key, value);
    }

    public JSONObject put(String key, int value) throws Exception {
        return this.mData.put(key, value);
    }

    public JSONObject put(String key, double value) throws Exception {
        return this.mData.put(key, value);
    }

    public JSONObject put(String key, JSONArray value) throws Exception {
        return this.mData.put(key, value);
    }

    public JSONObject put(String key, JSONObject value) throws Exception {
        return this.mData.put(key, value);
    }

    public void remove(String key){
        // Removing a key that is not present leaves the object unchanged and throws nothing.
        this.mData.remove(key);
    }

    @Override
    public String toString() {
        return this.mData.toString();
    }
}

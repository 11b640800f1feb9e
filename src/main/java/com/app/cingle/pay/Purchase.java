/*
 * Turns one JSON purchase record from the store into read-only values, which IabHelper passes to
 * its listeners and Inventory keys by product id.
 */
package com.app.cingle.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bought item, read from the store's purchase record. A purchase state of 0 means paid.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final boolean autoRenewing;

    /**
     * Only malformed JSON throws; a missing key reads as an empty string, 0 or false, so a record
     * without purchaseState counts as paid.
     */
    Purchase(String record) throws JSONException {
        JSONObject o = new JSONObject(record);
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * IabHelper.consumeAsync hands this token to the store to use the purchase up.
     */
    public String getToken() {
        return token;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}

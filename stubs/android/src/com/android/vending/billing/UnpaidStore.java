// Stand-in for the Play Store's in-app billing service (the store side behind the app's
// com.app.cingle.pay.IabHelper), which can't be had here: a plain stand-in written from the app's
// calls.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The store as it is here: no payment can be made, so nothing is ever owned.
 */
final class UnpaidStore implements BillingStore {

    @Override
    public int isBillingSupported(String packageName, String itemType) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(String packageName, String itemType) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        return answer;
    }

    /**
     * No payment is taken, so the purchase ends as if the user had cancelled it.
     */
    @Override
    public Bundle buy(String packageName, String sku, String itemType, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public int consume(String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}

// Stand-in for the Play Store's in-app billing service (the store side behind the app's
// com.app.cingle.pay.IabHelper), which can't be had here: a plain stand-in written from the app's
// calls. The store in use is PlayStore.get(); the one that ships answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;

/**
 * The store as the billing helper sees it. Answers carry a response code (RESPONSE_CODE); a
 * purchase is a JSON record (INAPP_PURCHASE_DATA) with the fields productId, purchaseState
 * (0 purchased), developerPayload, purchaseToken and autoRenewing.
 */
public interface BillingStore {
    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_ERROR = 6;
    int RESULT_ITEM_NOT_OWNED = 8;

    String ITEM_TYPE_INAPP = "inapp";

    String RESPONSE_CODE = "RESPONSE_CODE";
    /** ArrayList of purchase records, in the answer to getPurchases. */
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /** One purchase record, in the answer to buy. */
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /**
     * RESULT_OK when the store sells items of this type to this app.
     */
    int isBillingSupported(String packageName, String itemType);

    /**
     * The items of this type the user owns: RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST.
     */
    Bundle getPurchases(String packageName, String itemType);

    /**
     * The user's answer to buying the item: RESPONSE_CODE and, for RESULT_OK, INAPP_PURCHASE_DATA.
     */
    Bundle buy(String packageName, String sku, String itemType, String developerPayload);

    /**
     * Uses up an owned in-app item so it can be bought again; returns a response code.
     */
    int consume(String packageName, String purchaseToken);
}

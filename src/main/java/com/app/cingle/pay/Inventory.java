package com.app.cingle.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * The owned purchase of this SKU, or null when the user does not own it.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}

package com.app.cingle.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, by product id, as IabHelper.queryInventoryAsync finds it.
 */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * The owned purchase of this product, or null.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

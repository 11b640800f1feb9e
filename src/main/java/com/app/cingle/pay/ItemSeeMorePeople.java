/*
 * Holds one product SKU string as a public constant.
 */
package com.app.cingle.pay;

public class ItemSeeMorePeople {
    public static final String SKU = "new_nearby_profiles";
}

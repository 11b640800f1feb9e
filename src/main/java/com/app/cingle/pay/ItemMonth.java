/*
 * Holds one product SKU string as a public constant.
 */
package com.app.cingle.pay;

public class ItemMonth {
    public static final String SKU = "package_50_drinks";
}

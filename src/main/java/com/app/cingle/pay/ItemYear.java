/*
 * Holds one product SKU string as a public constant.
 */
package com.app.cingle.pay;

public class ItemYear {
    public static final String SKU = "package_10_drinks";
}

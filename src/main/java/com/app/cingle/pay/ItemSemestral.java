/*
 * Holds one product SKU string as a public constant.
 */
package com.app.cingle.pay;

public class ItemSemestral {
    public static final String SKU = "package_20_drinks";
}

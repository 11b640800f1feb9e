/*
 * Callback for a request to buy an item identified by a string.
 */
package com.app.cingle.helper;

public interface BuyListener {

    void buyItem(String itemString);
}

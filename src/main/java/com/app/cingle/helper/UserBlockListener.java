/*
 * Callback for the block and report actions offered on a user.
 */
package com.app.cingle.helper;

public interface UserBlockListener {

    void clickBlock();

    void clickReport();
}

package com.app.cingle.pay;

import com.android.vending.billing.BillingStore;

/**
 * How a billing step ended: the store's answer code (BillingStore.RESULT_OK is a success) and a
 * reason a person can read.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingStore.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message;
    }
}

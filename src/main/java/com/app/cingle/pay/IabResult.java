package com.app.cingle.pay;

/**
 * The outcome of an in-app billing operation: a response code (IabHelper.BILLING_RESPONSE_RESULT_*
 * from the store, or one of the helper's own negative IABHELPER_* codes) and a message. Only
 * BILLING_RESPONSE_RESULT_OK is a success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * The message is completed with the description of the response code; an empty message is
     * that description alone.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}

// Stand-in for the Facebook SDK's FacebookCallback, which can't be had here (sign-in service): a
// plain stand-in written from the app's calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

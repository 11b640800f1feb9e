// Stand-in for the Facebook SDK's AccessTokenTracker, which can't be had here (sign-in service): a
// plain stand-in written from the app's calls.
package com.facebook;

/**
 * Told about every change of the current access token from its creation on.
 */
public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void startTracking() {
        AccessToken.addTracker(this);
    }

    public void stopTracking() {
        AccessToken.removeTracker(this);
    }
}

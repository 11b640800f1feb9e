// Stand-in for the Facebook SDK's LoginResult, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful sign-in: the new access token.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

// Stand-in for the Facebook SDK's LoginManager, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs out: the current access token is cleared.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

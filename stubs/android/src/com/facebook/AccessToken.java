// Stand-in for the Facebook SDK's AccessToken, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The token of a signed-in person. The current token lives for the life of the process: set by
 * a LoginButton sign-in, cleared by LoginManager.logOut; each change goes to the live
 * AccessTokenTrackers (held weakly: a tracker nobody keeps any more is dropped).
 */
public final class AccessToken {
    private static AccessToken current;
    private static final List<WeakReference<AccessTokenTracker>> trackers = new ArrayList<>();

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    /**
     * A new token with a random value.
     */
    public static AccessToken generate() {
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return new AccessToken(sb.toString());
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        List<AccessTokenTracker> toTell;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
            toTell = new ArrayList<>();
            for (WeakReference<AccessTokenTracker> ref : trackers) {
                if (ref.get() != null) {
                    toTell.add(ref.get());
                }
            }
        }
        if (old != accessToken) {
            for (AccessTokenTracker tracker : toTell) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    static synchronized void addTracker(AccessTokenTracker tracker) {
        removeTracker(tracker);
        trackers.add(new WeakReference<>(tracker));
    }

    static synchronized void removeTracker(AccessTokenTracker tracker) {
        for (int i = trackers.size() - 1; i >= 0; i--) {
            AccessTokenTracker t = trackers.get(i).get();
            if (t == null || t == tracker) {
                trackers.remove(i);
            }
        }
    }
}

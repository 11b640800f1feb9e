// Stand-in for Firebase's FirebaseInstanceId, which can't be had here (push service): a plain
// stand-in written from the app's calls.
package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * The push registration token of this app instance: made once per process and the same on every
 * call after that.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
        }
        return token;
    }
}

// Stand-in for the Facebook SDK's CallbackManager, which can't be had here (sign-in service): a
// plain stand-in written from the app's calls.
package com.facebook;

import android.content.Intent;

/**
 * Passes activity results on to the sign-in callbacks. The stand-in sign-in finishes inside the
 * LoginButton click and starts no activity, so no result is ever one of its own.
 */
public interface CallbackManager {
    /**
     * Returns true when the result belonged to a sign-in; here always false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

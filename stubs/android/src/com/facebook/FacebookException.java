// Stand-in for the Facebook SDK's FacebookException, which can't be had here (sign-in service):
// a plain stand-in written from the app's calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}

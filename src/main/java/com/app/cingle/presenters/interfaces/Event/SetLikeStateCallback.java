package com.app.cingle.presenters.interfaces.Event;

/**
 * Callback interface to share a state between two different activities
 */

public interface SetLikeStateCallback {
    /**
     * Carries no state; the receiver has to read the new like state itself.
     */
    void onLikeStateChanged();
}

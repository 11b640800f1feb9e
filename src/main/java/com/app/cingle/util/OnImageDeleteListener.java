/*
 * Single no-argument callback that signals an image was deleted.
 */
package com.app.cingle.util;

public interface OnImageDeleteListener {
    void onImageDeleted();
}

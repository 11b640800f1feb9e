/*
 * Callback for choosing between camera and gallery as a photo source.
 */
package com.app.cingle.helper;

public interface PhotoOptionListener {

    void clickCamera();

    void clickGallery();
}

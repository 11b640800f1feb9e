/*
 * Empty class: it declares no fields or methods, only the default constructor.
 */
package com.app.cingle.helper;

public class ImagePickCrop {
}

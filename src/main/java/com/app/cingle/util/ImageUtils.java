package com.app.cingle.util;

/**
 * Turns a stored picture URL into the URL of one of its sizes. The server keeps each size beside
 * the original with a suffix before the extension, e.g. "x/photo.jpg" gives "x/photo_small.jpg".
 * A URL without an extension in its last segment is returned unchanged; null gives "".
 */
public class ImageUtils {

    private static final String SMALL = "_small";
    private static final String MEDIUM = "_medium";
    private static final String LARGE = "_large";

    private ImageUtils() {
    }

    public static String getSmallImage(String url) {
        return withSuffix(url, SMALL);
    }

    public static String getMediumImage(String url) {
        return withSuffix(url, MEDIUM);
    }

    public static String getLargeImage(String url) {
        return withSuffix(url, LARGE);
    }

    private static String withSuffix(String url, String suffix) {
        if (url == null) {
            return "";
        }
        int dot = url.lastIndexOf('.');
        if (dot < 0 || dot < url.lastIndexOf('/')) {
            return url;
        }
        return url.substring(0, dot) + suffix + url.substring(dot);
    }
}

/*
 * Place categories with integer codes, plus parsing of a code string back to a category.
 */
package com.app.cingle.enums;

public enum PlaceType {

    BARS(0), DISCOS(1), EVENTS(2), NONE(10);

    private int value;

    PlaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unmatched strings, such as "3", fall back to BARS; a null argument throws
     * NullPointerException from the string switch.
     */
    public static PlaceType getPlaceType(String placeType) {
        switch (placeType) {
            case "0":
                return BARS;

            case "1":
                return DISCOS;

            case "2":
                return EVENTS;

            case "10":
                return NONE;

            default:
                return BARS;

        }
    }

}

/*
 * Bar filter choices with fixed integer codes; EVENTS is 1 here but 2 in PlaceType.
 */
package com.app.cingle.enums;

public enum BarFilterType {

    ALL(0), EVENTS(1), BARS(2), DISCOS(3);

    private int value;

    BarFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

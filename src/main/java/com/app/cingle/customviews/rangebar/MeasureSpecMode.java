/*
 * Wraps the three View.MeasureSpec mode constants in an enum, so a packed measure spec can be read
 * as a named mode.
 */
package com.app.cingle.customviews.rangebar;

import android.view.View;

public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Extracts the mode bits from the spec and scans every constant for a match. It returns null
     * only if none matches.
     */
    public static MeasureSpecMode getMode(int measureSpec) {

        MeasureSpecMode measureSpecMode = null;
        int measureSpecModeValue = View.MeasureSpec.getMode(measureSpec);

        for (MeasureSpecMode mode : MeasureSpecMode.values()) {
            if (mode.getModeValue() == measureSpecModeValue) {
                measureSpecMode = mode;
            }
        }

        return measureSpecMode;
    }
}

/*
 * Scroller whose scrolls always last the shared mDuration milliseconds, whatever duration a caller
 * passes to either startScroll overload.
 */
package com.app.cingle.activity.menu;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    /**
     * Static, so a change applies to every instance's later scrolls; both overrides read it at
     * call time.
     */
    public static int mDuration = 700;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

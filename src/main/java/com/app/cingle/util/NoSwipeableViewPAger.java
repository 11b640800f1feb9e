package com.app.cingle.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages cannot be changed by swiping; only code moves it (setCurrentItem).
 * A tap on it is handed to its OnClickListener.
 */
public class NoSwipeableViewPAger extends ViewPager {

    public NoSwipeableViewPAger(Context context) {
        super(context);
    }

    public NoSwipeableViewPAger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never steal the gesture from the pages, so no drag can start.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes are swallowed; a finished touch counts as a tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

package com.app.cingle.customviews.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * One draggable circle of the RangeBar. It keeps its own x position; y is fixed at the bar.
 */
class Thumb {

    // Extra touch area around the circle, so the thumb is easy to grab with a finger.
    private static final float TOUCH_TARGET_DP = 24;

    private final float mRadius;
    private final float mTargetRadius;
    private final Paint mPaint;
    private final Paint mPressedPaint;
    private final float mY;
    private float mX;
    private boolean mIsPressed = false;

    Thumb(Context context, float y, float radiusDp, int color, int pressedColor) {
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics());
        mTargetRadius = Math.max(mRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                TOUCH_TARGET_DP, context.getResources().getDisplayMetrics()));
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPressedPaint = new Paint();
        mPressedPaint.setColor(pressedColor);
        mPressedPaint.setAntiAlias(true);
        mY = y;
    }

    float getX() {
        return mX;
    }

    void setX(float x) {
        mX = x;
    }

    boolean isPressed() {
        return mIsPressed;
    }

    void press() {
        mIsPressed = true;
    }

    void release() {
        mIsPressed = false;
    }

    /**
     * True when the touch point lies within the thumb's touch area.
     */
    boolean isInTargetZone(float x, float y) {
        return Math.abs(x - mX) <= mTargetRadius && Math.abs(y - mY) <= mTargetRadius;
    }

    void draw(Canvas canvas) {
        canvas.drawCircle(mX, mY, mIsPressed ? mRadius * 1.25f : mRadius, mIsPressed ? mPressedPaint : mPaint);
    }
}

/*
 * Draws the horizontal stroke between the range bar's two thumbs. It stays at the fixed y given at
 * construction and runs from the left thumb's x to the right thumb's x on each draw.
 */
package com.app.cingle.customviews.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

class ConnectingLine {

    private final float mConnectingLineWeight;
    private final Paint mPaint;

    private final float mY;

    ConnectingLine(Context context, float y, float connectingLineWeight, int connectingLineColor) {

        // The weight arrives in dp and is converted to pixels with the display density, so 2 dp
        // becomes 6 px at density 3.
        mConnectingLineWeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                connectingLineWeight, context.getResources().getDisplayMetrics());

        // Initialize the paint, set values
        mPaint = new Paint();
        mPaint.setColor(connectingLineColor);
        mPaint.setStrokeWidth(mConnectingLineWeight);
        mPaint.setAntiAlias(true);

        mY = y;
    }

    void draw(Canvas canvas, Thumb thumbLeft, Thumb thumbRight) {
        // Draw the line from left to right
        canvas.drawLine(thumbLeft.getX(), mY, thumbRight.getX(), mY, mPaint);
    }
}

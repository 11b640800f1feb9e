/*
 * Draws a bar, a colored line between two thumbs, and the thumbs, and lets the user drag one thumb
 * at a time. The tick indices mLeftIndex and mRightIndex hold the state: placeThumbs derives the
 * thumb positions from them, while a drag sets the pressed thumb's x directly and rounds it to the
 * nearest index. The thumbs and the line exist only after onSizeChanged, so until the first layout
 * nothing is drawn, touches are ignored and setThumbIndices only stores the indices. The listener
 * is told on every index change.
 */
package com.app.cingle.customviews.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.app.cingle.R;

/**
 * Horizontal bar with evenly spaced ticks and two thumbs that select a range of tick indices.
 * The callers map index 0 to age 18, so the 43 ticks cover the ages 18 to 60.
 */
public class RangeBar extends View {

    /**
     * With 43 ticks the indices run from 0 to 42; mTickCount is not changed anywhere in this
     * class.
     */
    private static final int DEFAULT_TICK_COUNT = 43;
    private static final float DEFAULT_WIDTH_DP = 250;
    private static final float DEFAULT_HEIGHT_DP = 48;
    private static final float BAR_WEIGHT_DP = 2;
    private static final float CONNECTING_LINE_WEIGHT_DP = 4;
    private static final float THUMB_RADIUS_DP = 10;

    /**
     * Told whenever a thumb lands on another tick, by dragging or through setThumbIndices.
     */
    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private int mTickCount = DEFAULT_TICK_COUNT;
    private int mLeftIndex = 0;
    /**
     * Both thumbs start at the bar's ends, selecting the whole range.
     */
    private int mRightIndex = DEFAULT_TICK_COUNT - 1;

    private final Paint mBarPaint = new Paint();
    private final int mActiveColor;
    /**
     * Twice the thumb radius at each end, so even a pressed thumb (10dp × 1.25 = 12.5dp radius)
     * stays inside the view.
     */
    private final float mPadding;
    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    private ConnectingLine mConnectingLine;
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActiveColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mBarPaint.setColor(ContextCompat.getColor(context, R.color.range_bar_line));
        mBarPaint.setStrokeWidth(dp(BAR_WEIGHT_DP));
        mBarPaint.setAntiAlias(true);
        mPadding = dp(THUMB_RADIUS_DP * 2);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Places both thumbs. Indices outside the bar are clamped to its ends, and the left index is
     * never greater than the right one.
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // Example: (50, 5) becomes left 5 and right 42, since 50 is clamped to the last index.
        int left = clampIndex(Math.min(leftThumbIndex, rightThumbIndex));
        int right = clampIndex(Math.max(leftThumbIndex, rightThumbIndex));
        mLeftIndex = left;
        mRightIndex = right;
        placeThumbs();
        invalidate();
        // Notifies even when the indices did not change.
        notifyListener();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSide(widthMeasureSpec, (int) dp(DEFAULT_WIDTH_DP));
        int height = measureSide(heightMeasureSpec, (int) dp(DEFAULT_HEIGHT_DP));
        setMeasuredDimension(width, height);
    }

    /**
     * An exact size is used as given, an upper bound caps the default, and with no constraint the
     * default is used; e.g. wrap_content in a 200dp parent measures 200dp wide.
     */
    private int measureSide(int measureSpec, int defaultSize) {
        int size = MeasureSpec.getSize(measureSpec);
        MeasureSpecMode mode = MeasureSpecMode.getMode(measureSpec);
        if (mode == MeasureSpecMode.EXACTLY) {
            return size;
        } else if (mode == MeasureSpecMode.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        return defaultSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumbs are rebuilt on every size change, which also drops any pressed state.
        float y = h / 2f;
        Context context = getContext();
        int pressedColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        mLeftThumb = new Thumb(context, y, THUMB_RADIUS_DP, mActiveColor, pressedColor);
        mRightThumb = new Thumb(context, y, THUMB_RADIUS_DP, mActiveColor, pressedColor);
        mConnectingLine = new ConnectingLine(context, y, CONNECTING_LINE_WEIGHT_DP, mActiveColor);
        // Indices stored before the first layout take effect here.
        placeThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLeftThumb == null) return;
        float y = getHeight() / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        mConnectingLine.draw(canvas, mLeftThumb, mRightThumb);
        mLeftThumb.draw(canvas);
        mRightThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mLeftThumb == null) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                pressThumb(x, event.getY());
                // Moving on the down event makes the pressed thumb jump to the finger.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                releaseThumbs();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases and snaps the thumbs without applying the last position.
                releaseThumbs();
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Presses the thumb under the finger, or else the nearer one. When both sit on the same
     * tick, the side of the touch decides, so they can always be pulled apart.
     */
    private void pressThumb(float x, float y) {
        boolean inLeft = mLeftThumb.isInTargetZone(x, y);
        boolean inRight = mRightThumb.isInTargetZone(x, y);
        Thumb thumb;
        if (inLeft != inRight) {
            thumb = inLeft ? mLeftThumb : mRightThumb;
        } else if (mLeftIndex == mRightIndex) {
            // On a shared tick the left thumb is chosen for touches left of it and whenever both
            // sit on the last tick, since the right one cannot move further right.
            thumb = x < mLeftThumb.getX() || mRightIndex == mTickCount - 1 ? mLeftThumb : mRightThumb;
        } else {
            // A touch exactly halfway between the thumbs goes to the left thumb.
            thumb = Math.abs(x - mLeftThumb.getX()) <= Math.abs(x - mRightThumb.getX()) ? mLeftThumb : mRightThumb;
        }
        thumb.press();
        invalidate();
    }

    private void moveThumb(float x) {
        if (mLeftThumb.isPressed()) {
            // The left thumb is held between the bar start and the right thumb, so the thumbs
            // cannot cross.
            float clamped = Math.max(barLeft(), Math.min(x, mRightThumb.getX()));
            mLeftThumb.setX(clamped);
            updateIndices(nearestIndex(clamped), mRightIndex);
        } else if (mRightThumb.isPressed()) {
            float clamped = Math.min(barRight(), Math.max(x, mLeftThumb.getX()));
            mRightThumb.setX(clamped);
            updateIndices(mLeftIndex, nearestIndex(clamped));
        }
        // Redraws even when no thumb is pressed.
        invalidate();
    }

    private void releaseThumbs() {
        mLeftThumb.release();
        mRightThumb.release();
        // Snap both thumbs onto their ticks.
        placeThumbs();
        invalidate();
    }

    private void updateIndices(int left, int right) {
        // Dragging within one tick's range leaves the indices unchanged, so the listener is not
        // called again.
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            notifyListener();
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
    }

    private void placeThumbs() {
        if (mLeftThumb == null) return;
        mLeftThumb.setX(tickX(mLeftIndex));
        mRightThumb.setX(tickX(mRightIndex));
    }

    private float barLeft() {
        return mPadding;
    }

    private float barRight() {
        return getWidth() - mPadding;
    }

    private float tickX(int index) {
        // Example: a 290dp wide view gives a bar from 20dp to 270dp, 250 / 42 ≈ 5.95dp per tick,
        // and index 21 sits at 20 + 125 = 145dp.
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int nearestIndex(float x) {
        // The distance is zero or negative when the view is no wider than both paddings, and then
        // index 0 is returned.
        float tickDistance = (barRight() - barLeft()) / (mTickCount - 1);
        if (tickDistance <= 0) return 0;
        // Rounds to the nearest tick; with 5.95dp spacing, x = 26dp gives 6 / 5.95 ≈ 1.01, so
        // index 1.
        return clampIndex(Math.round((x - barLeft()) / tickDistance));
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(index, mTickCount - 1));
    }

    private float dp(float value) {
        // Converts density-independent pixels to pixels for the current screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

// Stand-in for EasyFlipView, which can't be had here: a plain stand-in written from the app's
// calls.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two sides. In the layout the first child is the back side and the second child the
 * front side (drawn on top); the front shows first. flipTheView turns the card over (a rotation
 * about the vertical axis, the sides swapping half way) and then tells the flip listener.
 */
public class EasyFlipView extends FrameLayout {

    public enum FlipState {
        FRONT_SIDE,
        BACK_SIDE
    }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private static final long HALF_FLIP_DURATION = 200;

    private FlipState state = FlipState.FRONT_SIDE;
    private OnFlipAnimationListener listener;
    private boolean flipping;

    public EasyFlipView(Context context) {
        this(context, null);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCameraDistance(8000 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showSide();
    }

    private View backSide() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View frontSide() {
        return getChildCount() > 1 ? getChildAt(1) : (getChildCount() == 1 ? getChildAt(0) : null);
    }

    /**
     * The current side is visible, the other one is kept laid out but invisible.
     */
    private void showSide() {
        View front = frontSide();
        View back = backSide();
        if (front != null) {
            front.setVisibility(state == FlipState.FRONT_SIDE ? VISIBLE : INVISIBLE);
        }
        if (back != null) {
            back.setVisibility(state == FlipState.BACK_SIDE ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.listener = listener;
    }

    public boolean isFrontSide() {
        return state == FlipState.FRONT_SIDE;
    }

    public boolean isBackSide() {
        return state == FlipState.BACK_SIDE;
    }

    /**
     * Turns the card over. A flip asked for while one is running is ignored; when the view is not
     * shown the sides swap at once.
     */
    public void flipTheView() {
        if (flipping) {
            return;
        }
        if (getWidth() == 0 || !isShown()) {
            swapSides();
            flipDone();
            return;
        }
        flipping = true;
        animate().rotationY(90f).setDuration(HALF_FLIP_DURATION).withEndAction(() -> {
            swapSides();
            setRotationY(-90f);
            animate().rotationY(0f).setDuration(HALF_FLIP_DURATION).withEndAction(() -> {
                flipping = false;
                flipDone();
            }).start();
        }).start();
    }

    private void swapSides() {
        state = state == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showSide();
    }

    private void flipDone() {
        if (listener != null) {
            listener.onViewFlipCompleted(this, state);
        }
    }
}

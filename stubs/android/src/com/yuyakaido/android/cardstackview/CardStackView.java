// Stand-in for card-stack-view's CardStackView, which can't be had here: a plain stand-in written
// from the app's calls.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stack of cards over an adapter: the card at the top index and the next few beneath it are
 * shown. The top card follows a horizontal drag; let go far enough to the side it leaves the stack
 * in that direction (if allowed), otherwise it goes back. swipe() does the same from code. After a
 * swipe the top index has moved on and the listener hears onCardSwiped; a tap on the top card that
 * no child view takes is onCardClicked(top index).
 */
public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        /**
         * Drag offset of the top card as a share of the view's width and height (-1..1).
         */
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        /**
         * This stub never calls onCardReversed, because it has no reverse(); in the
         * card-stack-view library that method brings the last swiped card back and then calls this
         * listener.
         */
        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private static final int VISIBLE_CARDS = 3;
    private static final float SWIPE_THRESHOLD = 0.3f;
    private static final long SWIPE_DURATION = 250;
    private static final long RETURN_DURATION = 200;

    private final List<SwipeDirection> swipeDirections = new ArrayList<>(Arrays.asList(SwipeDirection.values()));
    private final int touchSlop;
    private BaseAdapter adapter;
    private CardEventListener listener;
    private int topIndex;
    private View topCard;
    private boolean animating;
    private boolean dragging;
    private float downX, downY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!animating) {
                render();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A new adapter starts again at its first card.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        topIndex = 0;
        cancelAnimation();
        render();
    }

    public void setSwipeDirection(List<SwipeDirection> directions) {
        swipeDirections.clear();
        if (directions != null) {
            swipeDirections.addAll(directions);
        }
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter position of the card on top; equal to the card count once all are swiped.
     */
    public int getTopIndex() {
        return topIndex;
    }

    /**
     * Sends the top card away in the given direction, as if swiped by hand.
     */
    public void swipe(SwipeDirection direction) {
        if (topCard == null || animating) {
            return;
        }
        dragging = false;
        swipeOut(direction);
    }

    private void render() {
        removeAllViews();
        topCard = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (topIndex > count) {
            topIndex = count;
        }
        int last = Math.min(topIndex + VISIBLE_CARDS, count) - 1;
        float density = getResources().getDisplayMetrics().density;
        for (int i = last; i >= topIndex; i--) {
            View card = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = card.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            int depth = i - topIndex;
            card.setScaleX(1f - 0.04f * depth);
            card.setScaleY(1f - 0.04f * depth);
            card.setTranslationY(8 * density * depth);
            addView(card, params);
            if (depth == 0) {
                topCard = card;
            }
        }
    }

    private void cancelAnimation() {
        if (topCard != null) {
            topCard.animate().cancel();
        }
        animating = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topCard == null || animating) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null || animating) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    drag(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    release(dx);
                } else {
                    if (listener != null) {
                        listener.onCardClicked(topIndex);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveToOrigin();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void drag(float dx, float dy) {
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        topCard.setTranslationX(dx);
        topCard.setTranslationY(dy / 4);
        topCard.setRotation(15f * dx / width);
        if (listener != null) {
            listener.onCardDragging(clamp(dx / width), clamp(dy / height));
        }
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    /**
     * Only a horizontal drag is turned into a swipe here, so a card can leave only to the Left or
     * Right; the library also lets a card leave upward or downward (Top and Bottom), as allowed by
     * setSwipeDirection.
     */
    private void release(float dx) {
        SwipeDirection direction = null;
        if (dx > getWidth() * SWIPE_THRESHOLD) {
            direction = SwipeDirection.Right;
        } else if (dx < -getWidth() * SWIPE_THRESHOLD) {
            direction = SwipeDirection.Left;
        }
        if (direction != null && swipeDirections.contains(direction)) {
            swipeOut(direction);
        } else {
            moveToOrigin();
        }
    }

    /**
     * The card flies off to the side; off screen (or when the view isn't shown) it is done at once.
     */
    private void swipeOut(final SwipeDirection direction) {
        final View card = topCard;
        if (getWidth() == 0 || !isShown()) {
            finishSwipe(direction);
            return;
        }
        animating = true;
        float sign = direction == SwipeDirection.Right ? 1f : -1f;
        card.animate()
                .translationX(sign * getWidth() * 1.5f)
                .rotation(sign * 20f)
                .setDuration(SWIPE_DURATION)
                .withEndAction(() -> {
                    if (animating && card == topCard) {
                        animating = false;
                        finishSwipe(direction);
                    }
                })
                .start();
    }

    private void finishSwipe(SwipeDirection direction) {
        topIndex++;
        render();
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
    }

    private void moveToOrigin() {
        final View card = topCard;
        animating = true;
        card.animate()
                .translationX(0)
                .translationY(0)
                .rotation(0)
                .setDuration(RETURN_DURATION)
                .withEndAction(() -> {
                    if (animating && card == topCard) {
                        animating = false;
                        if (listener != null) {
                            listener.onCardMovedToOrigin();
                        }
                    }
                })
                .start();
    }
}

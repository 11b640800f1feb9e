/*
 * Binds to a ViewPager by joining its page change listeners and watching its adapter's data set,
 * so page selections move the filled dot and adapter changes resize and redraw the row. The page
 * shown is kept in mCurrentPage, set by setViewPager, setCurrentItem and onPageSelected. Every
 * page callback is also passed to the optional listener from setOnPageChangeListener. setViewPager
 * has to come before setCurrentItem.
 */
package com.app.cingle.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page; the dot of the current page is filled and the
 * others are drawn as rings.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Sizes in dp; the constructor multiplies them by the display density, e.g. at density 2 the
     * 4dp radius becomes 8 px and the 8dp gap 16 px.
     */
    private static final float RADIUS_DP = 4;
    private static final float GAP_DP = 8;
    private static final float STROKE_DP = 1;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    /**
     * Receives every page callback after the indicator's own handling; null means no one else
     * listens.
     */
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * The adapter mAdapterObserver is registered with, kept so it can be unregistered when the
     * pager's adapter changes.
     */
    private PagerAdapter mObservedAdapter;
    // Redraws the dots when the pages of the bound adapter change.
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(Color.WHITE);
        mPaintStroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DP,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager skips adding the page listener again, so callbacks are not
        // doubled.
        if (mViewPager == view) {
            // Same pager, possibly with a new adapter: only the page count may have changed.
            mCurrentPage = view.getCurrentItem();
            observeAdapter(view.getAdapter());
            notifyDataSetChanged();
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // Only a first binding rejects a missing adapter; the same-pager path above accepts null
        // and then counts 0 pages.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        observeAdapter(view.getAdapter());
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private void observeAdapter(PagerAdapter adapter) {
        // Registering the same observer twice would make the adapter's observable throw, so an
        // unchanged adapter is left alone.
        if (mObservedAdapter == adapter) return;
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mAdapterObserver);
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Set directly as well, so the filled dot moves even if onPageSelected is not called for
        // this change.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Layout is requested because the measured width depends on the page count; invalidate
        // redraws the dots.
        requestLayout();
        invalidate();
    }

    public int getCount() {
        // 0 while unbound lets measuring and drawing run before setViewPager.
        if (mViewPager == null) return 0;
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Count dots of 2r and count-1 gaps plus padding and 1 px, e.g. 3 pages at r 8 and gap 16
        // give 48 + 32 + 1 = 81 px; Math.max stops 0 pages from subtracting a gap.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mGap + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize keeps the wanted size under an AT_MOST limit and replaces it with an EXACTLY
        // size.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Also keeps (count - 1) below from going negative.
        if (count == 0) return;
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // x is the first dot's center: left padding, half the space the row leaves free, then one
        // radius.
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2f + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = x + i * (2 * mRadius + mGap);
            // An mCurrentPage outside 0 to count-1 fills no dot.
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, y, mRadius, mPaintFill);
            } else {
                // The ring's radius is reduced by half the stroke width so its outer edge meets
                // mRadius, the size of the filled dot.
                canvas.drawCircle(cx, y, mRadius - mPaintStroke.getStrokeWidth() / 2f, mPaintStroke);
            }
        }
    }
}

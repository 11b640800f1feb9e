package com.app.cingle.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.cingle.R;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the view to the same height and width based on the measure specs received
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Called first so the children get measured; the size it records is then replaced by the
        // square one below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // With no constraint on either side, the square side comes from R.dimen.default_size.
            width = height = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);

        } else if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            // only one dimension is constrained: keep it square using the larger size
            int max = Math.max(width, height);
            // The unconstrained side's size is discarded when it is smaller, e.g. width 250
            // EXACTLY and height 0 UNSPECIFIED gives 250x250.
            width = height = max;
        } else {
            // If both are set, scale down to fit according to the smaller size.
            if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
                // Both are upper bounds, so the smaller one is taken, e.g. 300x200 gives 200x200.
                if (width > height) {
                    width = height = height;
                } else {
                    width = height = width;
                }
            } else {
                // At least one side is EXACTLY, and the smaller size still wins, e.g. width 200
                // and height 300 gives 200x200.
                if (width <= height) {
                    width = height = width;
                } else {
                    width = height = height;
                }
            }
        }
        setMeasuredDimension(width, height);
    }
}

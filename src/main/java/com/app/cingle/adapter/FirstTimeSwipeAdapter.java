package com.app.cingle.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.cingle.R;

/**
 * Tutorial pages shown once to a new user, built like the onboarding pages. Swiping is off, so a
 * tap on a page moves the pager to the next page; a tap on the last page is handed to the pager's
 * own click listener, which leaves the tutorial.
 */
public class FirstTimeSwipeAdapter extends OnBoardingSwipeAdapter {

    /**
     * The pager showing these pages; it must be set before the pages are created.
     */
    public ViewPager pager;

    public FirstTimeSwipeAdapter(Activity ctx) {
        super(ctx, new int[]{R.drawable.first_time_1, R.drawable.first_time_2, R.drawable.first_time_3, R.drawable.first_time_4},
                new int[]{R.string.first_time_page_1, R.string.first_time_page_2, R.string.first_time_page_3, R.string.first_time_page_4});
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View item_view = (View) super.instantiateItem(container, position);
        item_view.setOnClickListener(v -> {
            if (pager == null) return;
            if (position < getCount() - 1) {
                pager.setCurrentItem(position + 1, true);
            } else {
                pager.performClick();
            }
        });
        return item_view;
    }
}

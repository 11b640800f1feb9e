package com.app.cingle.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cingle.R;

/**
 * Tutorial pages shown once to a new user. Swiping is off, so a tap on a page moves the pager to
 * the next page; a tap on the last page is handed to the pager's own click listener, which
 * leaves the tutorial.
 */
public class FirstTimeSwipeAdapter extends PagerAdapter {

    private int[] image_resource = {R.drawable.first_time_1, R.drawable.first_time_2, R.drawable.first_time_3, R.drawable.first_time_4};
    private int[] string_resource = {R.string.first_time_page_1, R.string.first_time_page_2, R.string.first_time_page_3, R.string.first_time_page_4};

    /**
     * The pager showing these pages; it must be set before the pages are created.
     */
    public ViewPager pager;

    private Activity ctx;
    private LayoutInflater layoutInflater;

    public FirstTimeSwipeAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return image_resource.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The swipe_first_time root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view = layoutInflater.inflate(R.layout.swipe_first_time, container, false);
        ImageView imageView = (ImageView) item_view.findViewById(R.id.swipe_first_time_imageView);
        TextView textView = (TextView) item_view.findViewById(R.id.swipe_first_time_textView);
        imageView.setImageResource(image_resource[position]);
        textView.setText(string_resource[position]);
        item_view.setOnClickListener(v -> {
            if (pager == null) return;
            if (position < getCount() - 1) {
                pager.setCurrentItem(position + 1, true);
            } else {
                pager.performClick();
            }
        });
        container.addView(item_view);
        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

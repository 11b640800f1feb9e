/*
 * Supplies the pages of a ViewPager from two parallel arrays of resource ids, one page per
 * position. instantiateItem inflates swipe_onboarding, sets the picture and the text for that
 * position, adds the view to the container and returns that view as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes the same view. The page count comes from
 * the image array, so the string array needs at least as many entries.
 */
package com.app.cingle.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cingle.R;

/**
 * Pages of the onboarding carousel on the login screen: a picture and a short text each.
 */
public class OnBoardingSwipeAdapter extends PagerAdapter {

    /**
     * Indexed by page position together with string_resource.
     */
    private final int[] image_resource;
    private final int[] string_resource;

    private Activity ctx;
    /**
     * Fetched again on each instantiateItem.
     */
    private LayoutInflater layoutInflater;

    public OnBoardingSwipeAdapter(Activity ctx) {
        this(ctx, new int[]{R.drawable.onboarding_1, R.drawable.onboarding_2, R.drawable.onboarding_3},
                new int[]{R.string.onboarding_page_1, R.string.onboarding_page_2, R.string.onboarding_page_3});
    }

    /**
     * Pages of the same kind with other pictures and texts.
     */
    protected OnBoardingSwipeAdapter(Activity ctx, int[] image_resource, int[] string_resource) {
        this.ctx = ctx;
        this.image_resource = image_resource;
        this.string_resource = string_resource;
    }

    @Override
    public int getCount() {
        return image_resource.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The swipe_onboarding root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, because the view is added to the container by hand just
        // below.
        View item_view = layoutInflater.inflate(R.layout.swipe_onboarding, container, false);
        ImageView imageView = (ImageView) item_view.findViewById(R.id.swipe_onboarding_imageView);
        TextView textView = (TextView) item_view.findViewById(R.id.swipe_onboarding_textView);
        imageView.setImageResource(image_resource[position]);
        textView.setText(string_resource[position]);
        container.addView(item_view);
        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

/*
 * Shows drawable images in a ViewPager that appears to loop without end. getCount reports
 * Integer.MAX_VALUE, and each position maps to an image through position modulo the real image
 * count. The default array holds four onboarding drawables; the second constructor replaces it
 * with the array given. Each inflated page view is also its key, and destroyItem removes that
 * view.
 */
package com.app.cingle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.cingle.R;

public class CustomSwipeAdapterVip extends PagerAdapter {

    private int[] images = {R.drawable.vip_mini_onboarding2,R.drawable.vip_mini_onboarding3,R.drawable.vip_mini_onboarding4,R.drawable.vip_mini_onboarding1};

    private Context ctx;
    private LayoutInflater layoutInflater;

    public CustomSwipeAdapterVip(Context ctx){
        this.ctx = ctx;
    }

    public CustomSwipeAdapterVip(Context ctx, int[] images){
        this.ctx = ctx;
        this.images = images;
    }

    /**
     * Number of distinct images; every position is reduced modulo this value.
     */
    public int getRealCount () {
        return images.length;
    }

    @Override
    public int getCount() {
        // Makes the pager practically endless; with an empty image array the modulo in
        // instantiateItem and destroyItem would divide by zero and throw ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 4 images, position 9 gives 9 % 4 = 1, so images[1] is shown.
        int virtualPosition = position % getRealCount();
        layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view = layoutInflater.inflate(R.layout.swipe_mini_vip_onboarding, container, false);
        ImageView imageView = (ImageView) item_view.findViewById(R.id.miniVipImageView);
        imageView.setImageResource(images[virtualPosition]);
        container.addView(item_view);
        return item_view;
    }

    //With virtual position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The virtual position is passed on, but removal uses only the object, so the page view
        // returned by instantiateItem is removed whatever its index.
        int virtualPosition = position % getRealCount();
        destroyVirtualItem(container, virtualPosition, object);
    }


    public void destroyVirtualItem(ViewGroup container, int virtualPosition, Object object) {
        container.removeView((View) object);
    }

}

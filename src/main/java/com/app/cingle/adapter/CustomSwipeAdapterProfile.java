/*
 * Pages through a list of image strings in a ViewPager, showing one picture per page. For each
 * position, instantiateItem inflates swipe_layout_profile, turns the string into a URI with
 * ImageUtils.getLargeImage and loads it into a SimpleDraweeView. The inflated view is added to the
 * container and returned as the page key. isViewFromObject and destroyItem cast that key to
 * LinearLayout, so the layout's root must be a LinearLayout.
 */
package com.app.cingle.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.cingle.R;
import com.app.cingle.util.ImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Adapter for perfil view pager
 */
public class CustomSwipeAdapterProfile extends PagerAdapter {

    private List<String> image_resource;

    private Context ctx;
    private LayoutInflater layoutInflater;

    public CustomSwipeAdapterProfile(Context ctx, List<String> images){
        this.ctx = ctx;
        this.image_resource = images;
    }

    @Override
    public int getCount() {
        return image_resource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == ((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is fetched on each page creation and only kept in the field.
        layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view = layoutInflater.inflate(R.layout.swipe_layout_profile, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) item_view.findViewById(R.id.swipe_profile_imageview_background);
        Uri uri = Uri.parse(ImageUtils.getLargeImage(image_resource.get(position)));
        imageView.setImageURI(uri);
        container.addView(item_view);
        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((LinearLayout)object);
    }
}

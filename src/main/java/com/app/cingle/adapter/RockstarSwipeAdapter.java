/*
 * Supplies a one-page ViewPager with a slide made of one picture and four lines of text, taken
 * from parallel resource arrays. instantiateItem inflates the swipe_rockstar layout, fills it from
 * the arrays at the index that positions maps the page to, and adds it to the container.
 * destroyItem removes that view again, and isViewFromObject treats the returned view itself as the
 * page key.
 */
package com.app.cingle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cingle.R;

public class RockstarSwipeAdapter extends PagerAdapter {

    /**
     * Entries at the same index in this array and the four string arrays make up one slide's
     * content.
     */
    private int[] image_resource = {R.drawable.shootspay, R.drawable.handpay, R.drawable.geopay};
    private int[] string_resource = {R.string.swipe_layout_rockstarplan_shot3_part1, R.string.swipe_layout_rockstarplan_hand1_part1, R.string.swipe_layout_rockstarplan_geo2_part1};
    private int[] string_resource2 = {R.string.swipe_layout_rockstarplan_shot3_part2, R.string.swipe_layout_rockstarplan_hand1_part2, R.string.swipe_layout_rockstarplan_geo2_part2};
    private int[] string_resource3 = {R.string.swipe_layout_rockstarplan_shot3_part3, R.string.swipe_layout_rockstarplan_hand1_part3, R.string.swipe_layout_rockstarplan_geo2_part3};
    private int[] string_resource4 = {R.string.swipe_layout_rockstarplan_shot3_part4, R.string.swipe_layout_rockstarplan_hand1_part4, R.string.swipe_layout_rockstarplan_geo2_part4};
    /**
     * Maps a page number to an index into the resource arrays. With one entry, page 0 shows the
     * content at index 0, and any page position of 1 or more would be out of range.
     */
    private int[] positions = {0};


    private Context ctx;
    private LayoutInflater layoutInflater;

    public RockstarSwipeAdapter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // Must not exceed positions.length, since each page reads positions[position].
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the inflated root view, so the layout's root must be a LinearLayout;
        // otherwise this cast and the one in destroyItem throw.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.swipe_rockstar, container, false);

        ImageView imageView = view.findViewById(R.id.swipe_layout_rockstar_imageView);
        TextView textView = view.findViewById(R.id.swipe_layout_rockstar_textView);
        TextView textView2 = view.findViewById(R.id.swipe_layout_rockstar_textView2);
        TextView textView3 = view.findViewById(R.id.swipe_layout_rockstar_textView3);
        TextView textView4 = view.findViewById(R.id.swipe_layout_rockstar_textView4);

        imageView.setImageResource(image_resource[positions[position]]);
        // The first two lines are shown upper-cased, the last two as written.
        textView.setText(ctx.getResources().getString(string_resource[positions[position]]).toUpperCase());
        textView2.setText(ctx.getResources().getString(string_resource2[positions[position]]).toUpperCase());
        textView3.setText(ctx.getResources().getString(string_resource3[positions[position]]));
        textView4.setText(ctx.getResources().getString(string_resource4[positions[position]]));

        // The pager expects the page view to be added here and returned as its key.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

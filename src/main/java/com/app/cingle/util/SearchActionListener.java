/*
 * Expands a SearchView to full width with no margins when clicked and shrinks it back when closed,
 * moving a companion view below it only while expanded. The extended flag makes repeated clicks a
 * no-op until onClose runs. Both views must sit in a RelativeLayout, because their layout
 * parameters are cast to RelativeLayout.LayoutParams.
 */
package com.app.cingle.util;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RelativeLayout;

public class SearchActionListener implements View.OnClickListener, SearchView.OnCloseListener {
    View view;
    SearchView searchView;
    Context context;

    private boolean extended;

    public SearchActionListener(View view, SearchView searchView, Context context) {
        this.view = view;
        this.searchView = searchView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if(!extended) {
            extended = true;
            RelativeLayout.LayoutParams paramsSearch = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
            paramsSearch.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            paramsSearch.setMargins(0, 0, 0, 0);
            searchView.setLayoutParams(paramsSearch);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
            // A BELOW rule anchors the companion view under the search view so the widened search
            // does not overlap it.
            params.addRule(RelativeLayout.BELOW, searchView.getId());
            this.view.setLayoutParams(params);
        }
    }

    @Override
    public boolean onClose() {
        extended = false;
        RelativeLayout.LayoutParams paramsSearch = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        paramsSearch.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Margins of 16dp are converted to pixels; at density 2.0 this gives 32 pixels on the left
        // and top.
        paramsSearch.setMargins((int)pxFromDp(context, 16), (int)pxFromDp(context, 16), 0, 0);
        searchView.setLayoutParams(paramsSearch);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // An anchor of 0 removes the BELOW rule.
        params.addRule(RelativeLayout.BELOW, 0);
        view.setLayoutParams(params);
        // Returning false keeps the SearchView's default closing behaviour.
        return false;
    }

    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

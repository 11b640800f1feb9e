/*
 * Lays out a RecyclerView in two columns, where each item's width depends on its adapter view
 * type. View type 0 fills both columns as a full-width row, and view type 1 takes one column, so
 * two such items sit side by side.
 */
package com.app.cingle.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.cingle.adapter.EventDetailAdapter;

public class EventAutoFitGridLayout extends GridLayoutManager {

    private EventDetailAdapter mAdapter;

    public EventAutoFitGridLayout(Context context, final EventDetailAdapter adapter) {
        super(context, 2);
        mAdapter = adapter;
        // The lookup is queried per adapter position. Any view type other than 0 or 1, or a null
        // adapter, yields -1.
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter != null) {
                    int viewType = mAdapter.getItemViewType(position);
                    switch (viewType) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                }
                return -1;
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}

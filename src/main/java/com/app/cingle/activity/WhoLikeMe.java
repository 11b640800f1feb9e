/*
 * Shows the current user's who-likes-me notifications in a list with pull-to-refresh and loading
 * more at the end. The NotificationAdapter is built over the service's cingleNotifications list,
 * so a fetch that fills that list shows up after notifyDataSetChanged. EndlessRecyclerViewAdapter
 * wraps it and asks for more near the end; searchNotification(false) loads the next chunk and
 * searchNotification(true) reloads. After each success, onDataReady tells the wrapper whether more
 * may follow, by comparing the list size with the service's total.
 */
package com.app.cingle.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.app.cingle.R;
import com.app.cingle.adapter.NotificationAdapter;
import com.app.cingle.service.UserService;
import com.app.cingle.service.WhoLikeMeService;
import com.app.cingle.util.TxListener;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;

import java.util.ArrayList;

public class WhoLikeMe extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static WhoLikeMe self;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationAdapter notificationWhoLikeAdapter;
    private EndlessRecyclerViewAdapter endlessRecyclerViewAdapter;
    private WhoLikeMeService mWhoLikeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.who_like_me));
        getSupportActionBar().setTitle(getResources().getString(R.string.who_like_me));

        setContentView(R.layout.activity_who_like_me);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_to_refresh_who_like_me);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_color, android.R.color.darker_gray);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Starts from an empty list; the adapter below reads the service's cingleNotifications
        // list.
        mWhoLikeService = new WhoLikeMeService(new ArrayList<>());

        notificationWhoLikeAdapter = new NotificationAdapter(mWhoLikeService.cingleNotifications,this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_who_like_me);
        endlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(notificationWhoLikeAdapter, new EndlessRecyclerViewAdapter.RequestToLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Fetches more only while fewer items are shown than the total, e.g. 20 of 45; at
                // 45 of 45 nothing is requested.
                if (notificationWhoLikeAdapter.getItemCount() < mWhoLikeService.total)
                    searchNotification(false);
            }
        });
        // Marks more data as pending before the first fetch, so load-more stays on until a result
        // says otherwise.
        endlessRecyclerViewAdapter.onDataReady(true);
        // reload is true here and on refresh; only the load-more callback passes false.
        searchNotification(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(endlessRecyclerViewAdapter);
    }

    @Override
    public void onRefresh() {
        searchNotification(true);
    }

    public void searchNotification(boolean reload) {
        mWhoLikeService.getNotifications(this, UserService.getCurrentUser(this).optString("id"), "", reload, new TxListener() {
            @Override
            public void onSuccess() {
                WhoLikeMe.this.runOnUiThread(() -> {
                    if (notificationWhoLikeAdapter != null)
                        notificationWhoLikeAdapter.notifyDataSetChanged();

                    // With total 45, 20 items keep load-more on and 45 items turn it off.
                    if (mWhoLikeService.cingleNotifications.size() >= mWhoLikeService.total)
                        dataNotificationReady(false);
                    else
                        dataNotificationReady(true);

                    // An empty list turns load-more off even when total is above zero.
                    if (mWhoLikeService.cingleNotifications.isEmpty()) {
                        dataNotificationReady(false);
                    }
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onError(Exception e) {
                // On failure only the refresh spinner is stopped; the list and the load-more state
                // stay as they were.
                Log.i("WhoLikeMe", "onError");
                try {
                    WhoLikeMe.this.runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }
        });
    }

    /**
     * isPartial true means more items may still load; any exception from the wrapper is printed
     * and ignored.
     */
    public void dataNotificationReady(boolean isPartial) {
        try {
            if (endlessRecyclerViewAdapter != null) {
                endlessRecyclerViewAdapter.onDataReady(isPartial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

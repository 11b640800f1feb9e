package com.app.cingle.activity;

import android.support.v7.widget.SearchView;

import com.app.cingle.util.TxListener;

 class  Home$DesignDemoFragment$9 implements TxListener {
    final Home.DesignDemoFragment this$0;
    final SearchView val$searchView;

     Home$DesignDemoFragment$9(Home.DesignDemoFragment fragment, SearchView searchView) {
        this.this$0 = fragment;
        this.val$searchView = searchView;
    }

    @Override
    public void onSuccess() {
        // The query is read when the callback fires, not when the listener was built. An empty
        // query passes (false, true); a non-empty one passes (true, false).
        this.this$0.updateMapPins(!this.val$searchView.getQuery().toString().isEmpty(), this.val$searchView.getQuery().toString().isEmpty());
    }

    @Override
    public void onError(Exception e) {
    }
}

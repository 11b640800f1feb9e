package com.app.cingle.activity;

import com.app.cingle.util.TxListener;

 class  Home$DesignDemoFragment$8 implements TxListener {
    final Home.DesignDemoFragment this$0;
    /**
     * The query is captured once, so later edits to the search text do not change this callback.
     */
    final String val$query;

     Home$DesignDemoFragment$8(Home.DesignDemoFragment fragment, String query) {
        this.this$0 = fragment;
        this.val$query = query;
    }

    @Override
    public void onSuccess() {
        // An empty query passes (false, true); a non-empty one passes (true, false).
        this.this$0.updateMapPins(!this.val$query.isEmpty(), this.val$query.isEmpty());
    }

    @Override
    public void onError(Exception e) {
    }
}

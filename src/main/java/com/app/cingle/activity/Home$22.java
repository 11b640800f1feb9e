package com.app.cingle.activity;

import com.app.cingle.util.TxListener;

 class  Home$22 implements TxListener {
    final Home this$0;

     Home$22(Home home) {
        this.this$0 = home;
    }

    @Override
    public void onSuccess() {
        // Success is posted to the UI thread via the static Home.self.
        Home.self.runOnUiThread(() -> {
        });
    }

    @Override
    public void onError(Exception e) {
    }
}

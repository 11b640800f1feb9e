package com.app.cingle.activity;

import com.app.cingle.util.TxListener;

 class  Home$21 implements TxListener {
    final Home this$0;

     Home$21(Home home) {
        this.this$0 = home;
    }

    @Override
    public void onSuccess() {
        // Success is handed to the UI thread through the static Home.self.
        Home.self.runOnUiThread(() -> {
        });
    }

    @Override
    public void onError(Exception e) {
    }
}

/*
 * Shows whether the user is already VIP and, if not, lets them buy it. A finished purchase of the
 * VIP SKU is recorded with UserService.setVip. updateView reads that flag to show the status text
 * and disable the button. RESULT_OK is set, and the screen closes when the success dialog is
 * dismissed.
 */
package com.app.cingle.activity.menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.pay.IabResult;
import com.app.cingle.pay.Purchase;
import com.app.cingle.service.UserService;

import droidbox.util.DialogUtils;

/**
 * The VIP offer and its purchase through in-app billing (the "cingle_vip" subscription that
 * Login checks at sign-in). VIP is granted only when the store reports a finished purchase.
 */
public class VipActivity extends PurchaseActivity {
    /**
     * Same product id that Login looks for in the inventory.
     */
    public static final String SKU_CINGLE_VIP = "cingle_vip";
    static final int RC_REQUEST_VIP = 10001;
    static final String TAG = "VipActivity";

    VipActivity self;
    private Button buttonBuy;
    private TextView textStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        self = this;
        showBackBar(R.string.tittle_vip);
        textStatus = (TextView) findViewById(R.id.vip_textview_status);
        buttonBuy = (Button) findViewById(R.id.vip_button_buy);
        buttonBuy.setOnClickListener(view -> startBuyProcess(SKU_CINGLE_VIP, RC_REQUEST_VIP));
        updateView();
    }

    private void updateView() {
        boolean isVip = UserService.getVip(self);
        textStatus.setVisibility(isVip ? View.VISIBLE : View.GONE);
        // A VIP user cannot start another purchase from this screen. The state comes from
        // UserService's stored flag, not from the store.
        buttonBuy.setEnabled(!isVip);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A successful result for any other SKU counts as a failure. Unlike RockstarPlan, the
        // purchase is not consumed here.
        if (result.isFailure() || purchase == null || !SKU_CINGLE_VIP.equals(purchase.getSku())) {
            Log.e(TAG, "Purchase not completed: " + result);
            showPurchaseError(result);
            return;
        }
        UserService.setVip(self);
        updateView();
        // RESULT_OK is set before the dialog appears, so the caller learns of the purchase however
        // the screen is closed afterward.
        setResult(Activity.RESULT_OK);
        DialogUtils.showModalDialog(self, getString(R.string.purchase_success_title),
                getString(R.string.vip_purchase_success), (dialog, which) -> finish());
    }
}

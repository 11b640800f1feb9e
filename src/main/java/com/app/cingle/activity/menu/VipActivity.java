package com.app.cingle.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.pay.IabHelper;
import com.app.cingle.pay.IabResult;
import com.app.cingle.pay.Purchase;
import com.app.cingle.service.UserService;

import droidbox.util.DialogUtils;

/**
 * The VIP offer and its purchase through in-app billing (the "cingle_vip" subscription that
 * Login checks at sign-in). VIP is granted only when the store reports a finished purchase.
 */
public class VipActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Same product id that Login looks for in the inventory.
     */
    public static final String SKU_CINGLE_VIP = "cingle_vip";
    static final int RC_REQUEST_VIP = 10001;
    static final String TAG = "VipActivity";

    VipActivity self;
    private IabHelper billingHelper;
    private Button buttonBuy;
    private TextView textStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        self = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setTitle(getString(R.string.tittle_vip));
        }
        textStatus = (TextView) findViewById(R.id.vip_textview_status);
        buttonBuy = (Button) findViewById(R.id.vip_button_buy);
        buttonBuy.setOnClickListener(view -> startBuyProcess());
        updateView();
    }

    private void updateView() {
        boolean isVip = UserService.getVip(self);
        textStatus.setVisibility(isVip ? View.VISIBLE : View.GONE);
        buttonBuy.setEnabled(!isVip);
    }

    /**
     * A new helper per purchase; setup is asynchronous and the purchase starts once it is done.
     */
    private void startBuyProcess() {
        disposeBillingHelper();
        billingHelper = new IabHelper(this, getString(R.string.keydeveloper));
        billingHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                Log.e(TAG, "Problem setting up in-app billing: " + result);
                showPurchaseError(result);
                return;
            }
            if (billingHelper == null) return;
            try {
                billingHelper.launchPurchaseFlow(self, SKU_CINGLE_VIP, RC_REQUEST_VIP, self);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showErrorDialog(self, getString(R.string.purchase_error));
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure() || purchase == null || !SKU_CINGLE_VIP.equals(purchase.getSku())) {
            Log.e(TAG, "Purchase not completed: " + result);
            showPurchaseError(result);
            return;
        }
        UserService.setVip(self);
        updateView();
        setResult(Activity.RESULT_OK);
        DialogUtils.showModalDialog(self, getString(R.string.purchase_success_title),
                getString(R.string.vip_purchase_success), (dialog, which) -> finish());
    }

    private void showPurchaseError(IabResult result) {
        String message = getString(R.string.purchase_error);
        if (result != null && result.getMessage() != null) {
            message = message + "\n" + result.getMessage();
        }
        DialogUtils.showErrorDialog(self, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void disposeBillingHelper() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeBillingHelper();
    }
}

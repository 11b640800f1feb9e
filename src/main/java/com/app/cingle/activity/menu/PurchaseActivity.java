/*
 * Subclasses call showBackBar from onCreate and startBuyProcess from their buy buttons. The helper
 * in billingHelper is created for each purchase and set up asynchronously. It then receives the
 * store's activity result through onActivityResult, and the outcome reaches the subclass's
 * onIabPurchaseFinished. The helper is disposed before each new purchase and when the activity is
 * destroyed.
 */
package com.app.cingle.activity.menu;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.app.cingle.R;
import com.app.cingle.pay.IabHelper;
import com.app.cingle.pay.IabResult;

import droidbox.util.DialogUtils;

/**
 * What the offer screens (VIP, Rockstar plan) share: the action bar with its back arrow and a
 * purchase through in-app billing, with a new helper per purchase.
 */
abstract class PurchaseActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {
    protected IabHelper billingHelper;

    protected void showBackBar(int title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setTitle(getString(title));
        }
    }

    /**
     * Setup is asynchronous and the purchase starts once it is done.
     */
    protected void startBuyProcess(final String sku, final int requestCode) {
        // Any earlier helper is released before the field is replaced, so an unfinished setup or
        // purchase does not keep an old helper alive.
        disposeBillingHelper();
        billingHelper = new IabHelper(this, getString(R.string.keydeveloper));
        billingHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                Log.e(getClass().getSimpleName(), "Problem setting up in-app billing: " + result);
                showPurchaseError(result);
                return;
            }
            // The setup callback can arrive after onDestroy has disposed the helper and cleared
            // the field; in that case the purchase flow is not launched.
            if (billingHelper == null) return;
            try {
                billingHelper.launchPurchaseFlow(this, sku, requestCode, this);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showErrorDialog(this, getString(R.string.purchase_error));
            }
        });
    }

    protected void showPurchaseError(IabResult result) {
        String message = getString(R.string.purchase_error);
        // The helper's own message is appended on a new line when there is one. A null result
        // gives the plain error text.
        if (result != null && result.getMessage() != null) {
            message = message + "\n" + result.getMessage();
        }
        DialogUtils.showErrorDialog(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim are passed to normal handling, as is any result when
        // no helper exists, so other request codes still reach the activity.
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
            billingHelper.dispose();
        }
        // Clearing the field is what the setup callback and onActivityResult check to see that no
        // helper is active.
        billingHelper = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeBillingHelper();
    }
}

package com.app.cingle.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.PlayStore;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing as Login, Home and the offer screens use it, through the store PlayStore.get().
 * Each step answers later on the main thread through its listener, and one step runs at a time.
 * A purchase's answer comes back like the store screen's result, through handleActivityResult
 * with the purchase's request code.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * inventory is null when the store could not say what the user owns.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is null when nothing was bought.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when a step is started while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean busy;
    private boolean disposed;
    private boolean disposeWhenDone;

    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The store here does not sign its answers, so the app's public key is not needed.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            int response = PlayStore.get().isBillingSupported(context.getPackageName(), BillingStore.ITEM_TYPE_INAPP);
            IabResult result = new IabResult(response, response == BillingStore.RESULT_OK
                    ? "In-app billing is ready" : "In-app billing is not available (store answer " + response + ")");
            answered("setup", result);
            listener.onIabSetupFinished(result);
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        begin("inventory");
        handler.post(() -> {
            IabResult result = new IabResult(BillingStore.RESULT_OK, "The owned items are known");
            Inventory inventory = null;
            try {
                inventory = ownedItems();
            } catch (IabException e) {
                result = e.getResult();
            }
            if (end("inventory", result)) {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private Inventory ownedItems() throws IabException {
        Bundle answer = PlayStore.get().getPurchases(context.getPackageName(), BillingStore.ITEM_TYPE_INAPP);
        int response = answer.getInt(BillingStore.RESPONSE_CODE);
        ArrayList<String> records = answer.getStringArrayList(BillingStore.INAPP_PURCHASE_DATA_LIST);
        if (response != BillingStore.RESULT_OK || records == null) {
            throw new IabException(response, "The store could not list the owned items (store answer " + response + ")");
        }
        Inventory inventory = new Inventory();
        try {
            for (String record : records) {
                Purchase purchase = new Purchase(record);
                inventory.purchases.put(purchase.getSku(), purchase);
            }
        } catch (JSONException e) {
            throw new IabException(new IabResult(BillingStore.RESULT_ERROR, "An owned item could not be read"), e);
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        begin("purchase");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        handler.post(() -> {
            Bundle answer = PlayStore.get().buy(context.getPackageName(), sku, BillingStore.ITEM_TYPE_INAPP, "");
            int response = answer.getInt(BillingStore.RESPONSE_CODE);
            handleActivityResult(requestCode, response == BillingStore.RESULT_OK ? Activity.RESULT_OK
                    : Activity.RESULT_CANCELED, new Intent().putExtras(answer));
        });
    }

    /**
     * Takes the answer of the purchase started with this request code; false for any other result,
     * which the caller then handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String record = data == null ? null : data.getStringExtra(BillingStore.INAPP_PURCHASE_DATA);
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK || record == null) {
            int response = data == null ? BillingStore.RESULT_ERROR : data.getIntExtra(BillingStore.RESPONSE_CODE, BillingStore.RESULT_ERROR);
            result = new IabResult(response, "The store did not complete the purchase (store answer " + response + ")");
        } else {
            try {
                purchase = new Purchase(record);
                result = new IabResult(BillingStore.RESULT_OK, "Bought " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(BillingStore.RESULT_ERROR, "The store's purchase could not be read");
            }
        }
        if (end("purchase", result)) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Uses up a bought item so that it can be bought again; listener may be null.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        begin("consume");
        handler.post(() -> {
            int response = PlayStore.get().consume(context.getPackageName(), purchase.getToken());
            IabResult result = new IabResult(response, response == BillingStore.RESULT_OK
                    ? "Used up " + purchase.getSku() : "Could not use up " + purchase.getSku() + " (store answer " + response + ")");
            if (end("consume", result) && listener != null) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Stops at once: no listener hears from a step still running.
     */
    public void dispose() {
        disposed = true;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops once the running step is over (its listener is then not called), or at once.
     */
    public void disposeWhenFinished() {
        if (busy) {
            disposeWhenDone = true;
        } else {
            dispose();
        }
    }

    private void begin(String step) throws IabAsyncInProgressException {
        if (busy) {
            throw new IabAsyncInProgressException("Another billing step is running; " + step + " has to wait");
        }
        busy = true;
    }

    /**
     * Ends the running step; true when its listener is to hear the result.
     */
    private boolean end(String step, IabResult result) {
        busy = false;
        answered(step, result);
        if (disposeWhenDone) {
            dispose();
        }
        return !disposed;
    }

    private void answered(String step, IabResult result) {
        if (debugLogging) {
            Log.d("IabHelper", step + ": " + result);
        }
    }
}

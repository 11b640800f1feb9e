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
 * In-app billing for the app: setup, inventory query, purchase and consumption, talking to the
 * store (PlayStore.get()). Every operation answers later on the main thread through its listener;
 * only one of inventory query, purchase and consumption may run at a time (otherwise
 * IabAsyncInProgressException). A purchase's answer arrives like the store screen's activity
 * result: through handleActivityResult with the request code given to launchPurchaseFlow.
 * <p>
 * The store here does not sign its purchase records, so the public key is not used to check them.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = BillingStore.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingStore.RESULT_USER_CANCELED;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = BillingStore.RESULT_SERVICE_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = BillingStore.RESULT_BILLING_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = BillingStore.RESULT_ITEM_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = BillingStore.RESULT_DEVELOPER_ERROR;
    public static final int BILLING_RESPONSE_RESULT_ERROR = BillingStore.RESULT_ERROR;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = BillingStore.RESULT_ITEM_ALREADY_OWNED;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = BillingStore.RESULT_ITEM_NOT_OWNED;

    // The helper's own error codes.
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = BillingStore.ITEM_TYPE_INAPP;
    public static final String ITEM_TYPE_SUBS = BillingStore.ITEM_TYPE_SUBS;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * inventory is null when the query failed.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is the new purchase; null when the purchase did not complete.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an operation is started while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final String TAG = "IabHelper";

    Context mContext;
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    boolean mSetupDone = false;
    boolean mDisposed = false;
    boolean mDisposeAfterAsync = false;
    boolean mSubscriptionsSupported = false;
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    // The purchase waiting for its answer.
    int mRequestCode;
    String mPurchasingItemType;
    String mPurchasingSku;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        mContext = app != null ? app : ctx;
    }

    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        mDebugLog = enable;
    }

    /**
     * Connects to the store and checks that it sells in-app items to this app (and whether it
     * sells subscriptions). The listener hears the outcome.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mHandler.post(() -> {
            if (mDisposed) return;
            BillingStore store = PlayStore.get();
            String packageName = mContext.getPackageName();
            int response = store.isBillingSupported(packageName, ITEM_TYPE_INAPP);
            IabResult result;
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error checking for billing support.");
            } else {
                mSubscriptionsSupported =
                        store.isBillingSupported(packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                mSetupDone = true;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            }
            logDebug("Setup finished: " + result);
            if (listener != null) listener.onIabSetupFinished(result);
        });
    }

    /**
     * Finds what the user owns (in-app items, and subscriptions where sold).
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        mHandler.post(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                inventory = queryInventory();
            } catch (IabException e) {
                result = e.getResult();
            }
            flagEndAsync();
            logDebug("Inventory query finished: " + result);
            if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inventory);
        });
    }

    Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (mSubscriptionsSupported) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        String packageName = mContext.getPackageName();
        Bundle answer = PlayStore.get().getPurchases(packageName, itemType);
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> records = answer.getStringArrayList(BillingStore.INAPP_PURCHASE_DATA_LIST);
        if (records == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response: no list of owned items.");
        }
        for (String record : records) {
            Purchase purchase;
            try {
                purchase = new Purchase(itemType, record);
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing owned item.", e);
            }
            if (packageName.equals(purchase.getPackageName())) {
                inventory.addPurchase(purchase);
            }
        }
    }

    /**
     * Buys an in-app item. The listener hears the outcome with the new purchase, or with a
     * failure and no purchase when it did not complete.
     */
    public void launchPurchaseFlow(Activity act, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        final String itemType = ITEM_TYPE_INAPP;
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        logDebug("Buying " + sku + ", request code " + requestCode);
        mHandler.post(() -> {
            Bundle answer = PlayStore.get().buy(mContext.getPackageName(), sku, itemType, "");
            int response = getResponseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                mPurchaseListener = null;
                flagEndAsync();
                IabResult result = new IabResult(response, "Unable to buy item");
                logDebug("Purchase of " + sku + " not completed: " + result);
                if (!mDisposed && listener != null) listener.onIabPurchaseFinished(result, null);
                return;
            }
            // The store's answer comes back the way its purchase screen's result would.
            handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtras(answer));
        });
    }

    /**
     * Takes the answer of a purchase started with this request code. Returns false for any other
     * activity result, which the caller then handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDisposed || mPurchaseListener == null || requestCode != mRequestCode) return false;
        checkSetupDone("handleActivityResult");
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK) {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(BillingStore.INAPP_PURCHASE_DATA);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData");
            } else {
                try {
                    Purchase p = new Purchase(mPurchasingItemType, purchaseData);
                    if (p.getSku().equals(mPurchasingSku)) {
                        purchase = p;
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        result = new IabResult(IABHELPER_BAD_RESPONSE,
                                "The store answered for " + p.getSku() + " instead of " + mPurchasingSku);
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase finished: " + result);
        if (!mDisposed && listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Uses up an owned in-app item so that it can be bought again. listener may be null.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(() -> {
            IabResult result;
            if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                        "Items of type '" + purchase.getItemType() + "' can't be consumed.");
            } else if (purchase.getToken() == null || purchase.getToken().isEmpty()) {
                result = new IabResult(IABHELPER_MISSING_TOKEN,
                        "PurchaseInfo is missing token for sku: " + purchase.getSku());
            } else {
                int response = PlayStore.get().consume(mContext.getPackageName(), purchase.getToken());
                result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(response, "Error consuming sku " + purchase.getSku());
            }
            flagEndAsync();
            logDebug("Consume finished: " + result);
            if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, result);
        });
    }

    /**
     * Ends the helper at once: a running operation is dropped and no listener hears from it.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mDisposeAfterAsync = false;
        mPurchaseListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends the helper once the running operation is over (its listener is then not called), or at
     * once when none is running.
     */
    public void disposeWhenFinished() {
        if (mAsyncInProgress) {
            logDebug("Will dispose after async operation finishes.");
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    /**
     * The RESPONSE_CODE of a store answer; an answer without one means OK.
     */
    static int getResponseCode(Bundle answer) {
        if (answer == null) return IABHELPER_BAD_RESPONSE;
        Object code = answer.get(BillingStore.RESPONSE_CODE);
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * A readable description of a response code.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Store service unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item is not available";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Invalid request";
            case BILLING_RESPONSE_RESULT_ERROR: return "Store error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_USER_CANCELLED: return "Purchase canceled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "Missing purchase token";
            case IABHELPER_INVALID_CONSUMPTION: return "Invalid consumption attempt";
            default: return "Unknown response code " + code;
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}

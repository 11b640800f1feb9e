package com.app.cingle.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the store's JSON purchase record plus the item type
 * (IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS) it was bought or queried as. A purchase state of 0
 * means purchased.
 */
public class Purchase {
    String mItemType;
    String mPackageName;
    String mSku;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    boolean mIsAutoRenewing;
    String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() { return mItemType; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public boolean isAutoRenewing() { return mIsAutoRenewing; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}

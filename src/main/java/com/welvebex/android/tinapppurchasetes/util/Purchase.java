package com.welvebex.android.tinapppurchasetes.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the store describes it in its purchase data (JSON).
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}

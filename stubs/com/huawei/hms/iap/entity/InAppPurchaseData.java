/** Stand-in for the Huawei services (not served here): a purchase's JSON, read for its purchaseState. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppPurchaseData {
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        // Only purchaseState is read, unlike Huawei's full parser.
        purchaseState = new JSONObject(json).getInt("purchaseState");
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}

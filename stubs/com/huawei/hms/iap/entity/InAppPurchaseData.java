package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Huawei's purchase data: the fields that the app reads, parsed from its JSON. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", OrderStatusCode.ORDER_STATE_FAILED);
    }

    public boolean isSubValid() {
        return json.optBoolean("subIsvalid");
    }

    public long getExpirationDate() {
        return json.optLong("expirationDate");
    }
}

package com.belvivik.belvivik.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as billing returns it; the developer payload names the account it was bought for
 */
public class PurchaseData implements AccountInfo {
    private String productId;
    private String developerPayload;

    public PurchaseData(String itemType, String purchaseJson, String signature) throws JSONException {
        JSONObject object = new JSONObject(purchaseJson);
        productId = object.optString("productId");
        developerPayload = object.optString("developerPayload");
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String getAccountType() {
        return developerPayload;
    }

    @Override
    public String getSuffix() {
        return productId;
    }
}

/*
 * Parses one purchase's JSON into its product id, token and developer payload, keeping the raw
 * JSON and signature. IabHelper builds one only after the signature has verified.
 */
package com.dramerix.sdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play signed it
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    /**
     * Malformed JSON throws JSONException; keys that are missing read as empty strings through
     * optString.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The token IabHelper.consumeAsync passes to consumePurchase.
     */
    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

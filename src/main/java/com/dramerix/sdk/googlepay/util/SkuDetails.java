/*
 * Parses one product's details JSON into its product id and price currency code. Malformed JSON
 * throws JSONException, and keys that are missing read as empty strings.
 */
package com.dramerix.sdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from Google Play
 */
public class SkuDetails {

    private final String sku;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.sku = object.optString("productId");
        this.priceCurrencyCode = object.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

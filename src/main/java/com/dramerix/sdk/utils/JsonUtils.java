package com.dramerix.sdk.utils;

import com.dramerix.sdk.googlepay.util.Purchase;
import com.dramerix.sdk.googlepay.util.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * The value under key as text (a nested object or array as its JSON), "" when missing or
     * when json is no object
     */
    public static String getStringValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            LogUtil.e("not a json object: " + json);
            return "";
        }
    }

    public static int getIntValue(String json, String key) {
        try {
            return new JSONObject(json).optInt(key);
        } catch (Exception e) {
            LogUtil.e("not a json object: " + json);
            return 0;
        }
    }

    public static String mapToJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The purchases for the server's check: each one's data and signature as Google signed
     * them, and the currency of its product
     */
    public static String getPayData(List<Purchase> purchases, List<SkuDetails> skuDetails) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                JSONObject item = new JSONObject();
                item.put("purchase_data", purchase.getOriginalJson());
                item.put("signature", purchase.getSignature());
                for (SkuDetails details : skuDetails) {
                    if (details.getSku().equals(purchase.getSku())) {
                        item.put("currency", details.getPriceCurrencyCode());
                    }
                }
                array.put(item);
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
        return array.toString();
    }

    /**
     * The purchase tokens in the server's check answer
     */
    public static List<String> getStringJSONArray(String data) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> item : getPayCountInfo(data)) {
            list.add(item.get("purchaseToken"));
        }
        return list;
    }

    /**
     * Each verified purchase of the server's check answer: purchaseToken, amount and currency
     */
    public static List<Map<String, String>> getPayCountInfo(String data) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, item.getString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            LogUtil.e("not a json array: " + data);
        }
        return list;
    }
}

/*
 * Billing service for the tests that sells only after sell() and answers every other purchase with
 * a cancel.
 */
package com.dramerix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service (IInAppBillingService v3), bound in its place
 * under Robolectric. It answers unpaid: nothing is owned and every purchase ends cancelled. Only a
 * test's own sell() lets it sell; each purchase is then signed with the key that sell() gives.
 */
public class BillingService extends IInAppBillingService.Stub {

    private static final String STORE_CURRENCY = "USD";
    /** Purchase token -> {purchase data, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private PrivateKey sellerKey;
    private String buySku;
    private String buyPayload;

    public void sell(PrivateKey key) {
        sellerKey = key;
    }

    /** A purchase made in Google Play and not consumed yet: its signed data */
    public synchronized String own(String sku, String payload) throws Exception {
        String token = UUID.randomUUID().toString();
        // The purchase data holds only productId, developerPayload and purchaseToken, while Play's
        // also carries orderId, packageName, purchaseTime and purchaseState.
        String data = new JSONObject().put("productId", sku).put("developerPayload", payload).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(sellerKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        owned.put(token, new String[]{data, Base64.getEncoder().encodeToString(signer.sign())});
        return token;
    }

    public synchronized boolean owns(String token) {
        return owned.containsKey(token);
    }

    /** The purchase screen's answer to the activity: a signed purchase when selling, else a cancel */
    public void answerPurchase(Activity activity) throws Exception {
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        if (sellerKey == null) {
            shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        String[] purchase = owned.get(own(buySku, buyPayload));
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Each detail has only id, type and currency, with no price or title as Play gives.
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price_currency_code\":\"" + STORE_CURRENCY + "\"}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buySku = sku;
        buyPayload = developerPayload;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}

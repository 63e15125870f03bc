/*
 * Keeps one static IabHelper and forwards setup, the inventory query, consume, purchase and
 * activity results to it. connect must run first, because searchProductInfo, useAllProduct and
 * buyProduct call the helper directly. connect disposes any earlier helper, so at most one billing
 * binding is held.
 */
package com.dramerix.sdk.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.dramerix.sdk.googlepay.util.IabHelper;
import com.dramerix.sdk.googlepay.util.Purchase;

import java.util.List;

/**
 * Google 支付: one IabHelper for the app
 */
public class GooglePayHelper {

    /**
     * Request code for the purchase screen; IabHelper ignores results that carry any other code.
     */
    private static final int REQUEST_CODE_PAY = 10001;
    private static IabHelper iabHelper;

    public static void connect(Activity context, String payKey, IabHelper.OnIabSetupFinishedListener listener) {
        disConnect();
        iabHelper = new IabHelper(context, payKey);
        iabHelper.startSetup(listener);
    }

    public static void searchProductInfo(IabHelper.QueryInventoryFinishedListener listener) {
        iabHelper.queryInventoryAsync(listener);
    }

    public static void useAllProduct(List<Purchase> purchases, IabHelper.OnConsumeMultiFinishedListener listener) {
        iabHelper.consumeAsync(purchases, listener);
    }

    /**
     * @param orderId the server's order, carried as the purchase's developer payload
     */
    public static void buyProduct(Activity activity, String productId, String orderId, IabHelper.OnIabPurchaseFinishedListener listener)
            throws Exception {
        iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_PAY, listener, orderId);
    }

    /**
     * The host activity must forward onActivityResult here for a purchase flow to finish.
     */
    public static void onPayResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static void disConnect() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}

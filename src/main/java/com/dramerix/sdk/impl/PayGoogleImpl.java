/*
 * Runs Google in-app billing for the pay flow: it connects lazily, queries the purchases the
 * account owns, sends them to the server for checking, consumes those the server confirms and
 * reports each consumed payment to event counting. connectAndCheck sets up the connection when
 * needed and then runs startChecking. purchasesTaking chains the server check, the token filter in
 * getCheckedPurchases, consumption through GooglePayHelper and countPaySuccess. googlePay starts a
 * new purchase on its own. The isConnect flag is shared by all these calls on one instance and
 * lets later checks skip setup.
 */
package com.dramerix.sdk.impl;

import android.app.Activity;

import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.googlepay.GooglePayCheckListener;
import com.dramerix.sdk.googlepay.GooglePayHelper;
import com.dramerix.sdk.googlepay.GooglePayListener;
import com.dramerix.sdk.googlepay.GooglePayTakenListener;
import com.dramerix.sdk.googlepay.util.IabHelper;
import com.dramerix.sdk.googlepay.util.IabResult;
import com.dramerix.sdk.googlepay.util.Inventory;
import com.dramerix.sdk.googlepay.util.Purchase;
import com.dramerix.sdk.googlepay.util.SkuDetails;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 谷歌支付实现类
 */

public class PayGoogleImpl {

    /**
     * Sent to the server as the pay type by purchasesTaking, and copied by PayImpl as its current
     * pay type.
     */
    public static String PAY_TYPE = "google";
    private Activity context;
    private String payKey;
    /**
     * Set only inside the setup callback, so a failed setup leaves it false and the next
     * connectAndCheck tries to connect again.
     */
    private boolean isConnect = false;

    public PayGoogleImpl(Activity context, String payKey) {
        this.context = context;
        this.payKey = payKey;
    }

    /**
     * 检查订单
     *
     * @param checkListener
     */
    public void connectAndCheck(final GooglePayCheckListener checkListener) {
        LogUtil.i("google purchase checking...");
        // Every outcome is reported through the listener, so without one the method stops and does
        // nothing.
        if (checkListener == null) {
            LogUtil.e("checkListener is null");
            return;
        }
        if (!isConnect) {
            LogUtil.e("google play has not connected.");
            LogUtil.i("google play connecting...");
            // Setup is asynchronous: startChecking runs only from the success branch of this
            // callback, and a failure reaches the caller as checkError with the setup message.
            GooglePayHelper.connect(context, payKey, new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        isConnect = false;
                        LogUtil.e("google play connect failed");
                        checkListener.checkError(result.getMessage());
                        return;
                    }
                    isConnect = true;
                    LogUtil.i("google play connect success");
                    startChecking(checkListener);
                }
            });
        } else {
            // Already connected, so the inventory query runs at once without a new setup.
            startChecking(checkListener);
        }
    }

    private void startChecking(final GooglePayCheckListener checkListener) {
        LogUtil.i("searching purchases... ");
        try {
            // A failed query, a null or empty inventory and a thrown exception all end in
            // checkError, so the caller's error branch also covers "nothing to consume"; in the
            // empty case the message is "no purchase".
            GooglePayHelper.searchProductInfo(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isFailure()) {
                        LogUtil.i("searching failed..");
                        checkListener.checkError(result.getMessage());
                    } else {
                        LogUtil.i("searching success.");
                        if (inv == null || !inv.hasGoods()) {
                            LogUtil.i("no purchase");
                            checkListener.checkError("no purchase");
                        } else {
                            LogUtil.i("have purchases. ");
                            // Purchases and SKU details are passed on together because
                            // purchasesTaking turns both into the JSON sent to the server.
                            checkListener.checkSuccess(inv.getAllPurchases(), inv.getAllSkuDetails());
                        }
                    }
                }
            });
        } catch (Exception e) {
            checkListener.checkError(e.getMessage());
        }
    }


    /**
     * 消耗
     *
     * @param payList
     * @param payTakenListener
     */
    public void purchasesTaking(final List<Purchase> payList, final List<SkuDetails> skuDetails, final GooglePayTakenListener payTakenListener) {
        LogUtil.i("purchase taking..");
        if (payTakenListener == null) {
            LogUtil.e("payTakenListener is null.");
            return;
        }
        // A null or empty list fails at once, and no server request is made.
        if (payList == null || payList.size() == 0) {
            String msg = "Purchase list is empty.";
            LogUtil.e(msg);
            payTakenListener.onError(msg);
            return;
        }
        LogUtil.i("server checking..");
        // Held final so that onHttpError can upload the exact request body together with the
        // error.
        final String payInfo = JsonUtils.getPayData(payList, skuDetails);
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(final String data) {
                LogUtil.i("checking Success...");
                // The server answers with a list of purchase tokens; only purchases whose token
                // appears in that list are consumed.
                List<String> list = JsonUtils.getStringJSONArray(data);
                LogUtil.i("The number of checked list is :" + list.size());
                List<Purchase> okPurchase = getCheckedPurchases(list, payList);
                String msg = "The number of  corrected is: " + okPurchase.size();
                LogUtil.i(msg);
                // When no purchase was confirmed, the listener gets an error carrying the count
                // message and nothing is consumed.
                if (okPurchase.size() == 0) {
                    payTakenListener.onError(msg);
                    return;
                }
                LogUtil.i("start taking...");
                try {
                    GooglePayHelper.useAllProduct(okPurchase, new IabHelper.OnConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(final List<Purchase> purchases, final List<IabResult> results) {
                            LogUtil.i("taking finish");
                            // Success is reported once consumption finishes, whatever each item's
                            // result was; the per-item results matter only for counting below.
                            payTakenListener.onSuccess();
                            // 统计数据
                            List<Map<String, String>> okMap = JsonUtils.getPayCountInfo(data);
                            countPaySuccess(purchases, results, okMap);
                        }
                    });
                } catch (Exception e) {
                    payTakenListener.onError(e.getMessage());
                }
            }

            @Override
            public void onHttpError(final String msg) {
                LogUtil.i("checking error : " + msg);
                payTakenListener.onError(msg);
                // The uploaded log pairs the request JSON with the error message; no callback is
                // given for that upload.
                StringBuilder builder = new StringBuilder();
                builder.append("request:\n").append(payInfo).append("\n");
                builder.append("result:\n").append(msg);
                WanRequestHelper.uploadLog(context, builder.toString(), null);
            }
        });
    }

    // 取得校验后的消耗型商品
    private List<Purchase> getCheckedPurchases(List<String> tokens, List<Purchase> purchases) {
        // Each token is matched against every purchase, so the result follows the token order, and
        // a token the server lists twice adds its purchase twice: tokens ["a","a"] with one
        // purchase "a" gives a list of two. An empty token list gives an empty result.
        List<Purchase> okPurchase = new ArrayList<>();
        if (tokens.size() == 0) {
            LogUtil.i("server callback token list size is 0");
        } else {
            for (String token : tokens) {
                for (Purchase purchase : purchases) {
                    if (token.equals(purchase.getToken())) {
                        okPurchase.add(purchase);
                    }
                }
            }
        }
        return okPurchase;
    }

    /**
     * The results are read by index against the purchases, so results.get(i) must describe
     * purchases.get(i): with results [ok, failed], only purchases[0] is counted. Each counted
     * purchase is reported once for every server entry whose purchaseToken equals its token.
     */
    private void countPaySuccess(List<Purchase> purchases, List<IabResult> results, List<Map<String, String>> okMap) {
        if (results != null && results.size() > 0) {
            List<Purchase> takenPurchases = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).isSuccess()) {
                    takenPurchases.add(purchases.get(i));
                }
            }
            if (takenPurchases.size() > 0) {
                LogUtil.i("counting...");
                for (Purchase purchase : takenPurchases) {
                    for (int i = 0; i < okMap.size(); i++) {
                        String token = okMap.get(i).get("purchaseToken");
                        if (purchase.getToken().equals(token)) {
                            String currencyCode = okMap.get(i).get("currency");
                            // The developer payload is reported as the order id, with the amount
                            // and currency taken from the matching server entry.
                            String orderId = purchase.getDeveloperPayload();
                            String amount = okMap.get(i).get("amount");
                            EventCountUtils.paySuccess(amount, currencyCode, orderId);
                            LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                        }
                    }
                }
            }
        }
    }


    /**
     * 发起谷歌支付
     *
     * @param orderId
     * @param productId
     * @param googlePayListener
     */
    public void googlePay(String orderId, String productId, final GooglePayListener googlePayListener) {
        // Starts the purchase flow for productId with orderId passed to the helper. The listener
        // gets the Purchase on success, or the message of a failed result or of a thrown
        // exception.
        LogUtil.i("google paying...");
        LogUtil.i("orderId :" + orderId);
        LogUtil.i("productId :" + productId);
        if (googlePayListener == null) {
            LogUtil.e("googlePayListener is null");
            return;
        }
        try {
            GooglePayHelper.buyProduct(context, productId, orderId, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isFailure()) {
                        LogUtil.i("google pay error:" + result.getMessage());
                        googlePayListener.onError(result.getMessage());
                    } else {
                        LogUtil.i("google pay success");
                        googlePayListener.onSuccess(info);
                    }
                }
            });
        } catch (Exception e) {
            googlePayListener.onError(e.getMessage());
        }
    }
}

/*
 * Runs the whole payment flow through one shared instance. startPay loads or fetches the pay key,
 * checkPayInfo settles any purchases still owned on Google, getOrder asks the server for an order,
 * googlePay buys and then settles again, and paySuccess or payError ends the run. The actionType
 * field is state shared between a user's pay call and a background timer: every three minutes the
 * timer reruns the settle step in "login" mode, and it skips a tick while a user payment is
 * running. Progress dialogs are shown and hidden through messages to WebActivity's handler.
 */
package com.dramerix.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.callback.PayCallback;
import com.dramerix.sdk.googlepay.GooglePayCheckListener;
import com.dramerix.sdk.googlepay.GooglePayListener;
import com.dramerix.sdk.googlepay.GooglePayTakenListener;
import com.dramerix.sdk.googlepay.util.Purchase;
import com.dramerix.sdk.googlepay.util.SkuDetails;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一处理支付流程
 */

public class PayImpl {

    /**
     * Default (1) ends startPay at once. Only Google (3) and ONE store (5) run the periodic check.
     */
    public static final int STORE_TYPE_DEFAULT = 1;
    public static final int STORE_TYPE_GOOGLE = 3;
    public static final int STORE_TYPE_ONESTORE = 5;
    private static PayImpl instance;
    /**
     * Static, and reset to the Google pay type by every startPay run.
     */
    private static String PAY_TYPE = PayGoogleImpl.PAY_TYPE;
    /**
     * Static, so setStoreType on the instance changes the store for every caller; it defaults to
     * Google.
     */
    private static int STORE_TYPE = STORE_TYPE_GOOGLE;
    /**
     * In "login" mode (the timer's settle run) no dialog is shown, no order is requested and
     * errors reach no callback.
     */
    private final String ACTION_LOGIN_PAY = "login";
    /**
     * "order" and "pay" mark a user payment in progress, and "pay_finish" marks that the last one
     * has ended; the timer runs only in "login" or "pay_finish".
     */
    private final String ACTION_GET_ORDER = "order";
    private final String ACTION_PAY = "pay";
    private final String ACTION_PAY_FINISH = "pay_finish";
    private Activity context;
    private String payKey;
    private String actionType = ACTION_LOGIN_PAY;
    private PayInfo payInfo;
    private PayCallback payCallback;
    private PayGoogleImpl googlePayImpl;
    private ScheduledExecutorService timer;
    private ScheduledFuture future;
    private ProgressDialog dialog;

    private PayImpl(Activity context) {
        this.context = context;
    }

    /**
     * 停止定时任务
     */
    public void cancelTimerTask() {
        if (future != null) {
            LogUtil.i("stop timeTask!");
            // cancel(true) may interrupt a running tick; the executor is kept, so startTimerTask
            // can schedule again on it.
            future.cancel(true);
        }
    }

    /**
     * 开启定时任务
     */
    public void startTimerTask() {
        // Only the Google and ONE store types get the periodic check.
        if (STORE_TYPE != STORE_TYPE_ONESTORE && STORE_TYPE != STORE_TYPE_GOOGLE) {
            return;
        }
        LogUtil.i("open timeTask!");
        if (timer == null) {
            // A single worker thread is created once and reused across restarts until
            // destroyTimerTask.
            timer = new ScheduledThreadPoolExecutor(1);
        }
        // Initial delay 0 runs a check at once, then every 180 seconds counted from the end of
        // each run; future holds the most recently scheduled task.
        future = timer.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                LogUtil.i("timeTask begin!");
                // Skipping while in "order" or "pay" keeps a background run from resetting
                // actionType to "login" in the middle of a user payment.
                if (!actionType.equals(ACTION_LOGIN_PAY) && !actionType.equals(ACTION_PAY_FINISH)) {
                    LogUtil.i("busy type, return!");
                    return;
                }
                // The settle run is posted to the activity's UI thread instead of running on the
                // timer thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginCheckAndPay();
                    }
                });
            }
        }, 0, 3 * 60, TimeUnit.SECONDS);
    }

    public void destroyTimerTask() {
        cancelTimerTask();
        if (timer != null) {
            // Nulling the field makes the next startTimerTask build a fresh executor.
            timer.shutdownNow();
            timer = null;
        }
    }

    public static String getPayType() {
        return PAY_TYPE;
    }

    public void setStoreType(int type) {
        STORE_TYPE = type;
    }

    public static PayImpl getInstance(Activity context) {
        // The instance keeps the Activity from the first call; later calls get that instance and
        // their context argument is not used.
        if (instance == null) {
            synchronized (PayImpl.class) {
                instance = new PayImpl(context);
            }
        }
        return instance;
    }

    public void pay(PayInfo payInfo, PayCallback payCallback) {
        this.payCallback = payCallback;
        this.payInfo = payInfo;
        // Marks a user payment, so a dialog is shown, an order is requested and the callback
        // receives the outcome.
        actionType = ACTION_GET_ORDER;
        startPay();
    }

    private void loginCheckAndPay() {
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    private void startPay() {
        LogUtil.i("start paying...");
        // With the default store the flow stops here and payCallback is never called.
        if (STORE_TYPE == STORE_TYPE_DEFAULT) {
            LogUtil.i("off line pay");
            return;
        }
        PAY_TYPE = PayGoogleImpl.PAY_TYPE;
        LogUtil.i("current type: " + PAY_TYPE);
        // Only user payments show a progress dialog; background runs stay silent.
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            dialogShow();
        }
        // The key is cached in SpUtil; when it is empty, getPayKey fetches it, stores it and then
        // continues to checkPayInfo, so both paths reach the same step.
        payKey = SpUtil.getPayKey();
        if (TextUtils.isEmpty(payKey)) {
            LogUtil.e("pay key is null.");
            getPayKey();
        } else {
            LogUtil.e("pay key is not null.");
            checkPayInfo();
        }
    }

    private void getPayKey() {
        LogUtil.i("getting pay key...");
        WanRequestHelper.getPayKey(context, PAY_TYPE, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // The server returns the key under "google_pay_key"; an empty value ends the run
                // through payError.
                String key = JsonUtils.getStringValue(data, "google_pay_key");
                if (TextUtils.isEmpty(key)) {
                    payError("server return pay key is null!!");
                } else {
                    SpUtil.setPayKey(key);
                    payKey = key;
                    LogUtil.i("get pay key success");
                    checkPayInfo();
                }
            }

            @Override
            public void onHttpError(String msg) {
                payError("get pay key error:" + msg);
            }
        });
    }

    private void checkPayInfo() {
        // Created once with the key known at that moment, so a key fetched later does not reach an
        // existing PayGoogleImpl.
        if (googlePayImpl == null) {
            googlePayImpl = new PayGoogleImpl(context, payKey);
        }
        // Every outcome of settling, whether consumed, failed or nothing owned, moves on to
        // getOrder, so leftover purchases never block a new order.
        googlePayImpl.connectAndCheck(new GooglePayCheckListener() {
            @Override
            public void checkSuccess(List<Purchase> payList, List<SkuDetails> skuDetails) {
                googlePayImpl.purchasesTaking(payList, skuDetails, new GooglePayTakenListener() {
                    @Override
                    public void onSuccess() {
                        getOrder();
                    }


                    @Override
                    public void onError(String msg) {
                        getOrder();
                    }
                });
            }

            @Override
            public void checkError(String msg) {
                getOrder();
            }
        });
    }

    private void getOrder() {
        // A background run ends here, after settling, without asking for an order.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        LogUtil.i("getting order...");
        WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                String isSwitch = JsonUtils.getStringValue(data, "cut");
                String orderId = JsonUtils.getStringValue(data, "order_id");
                String payUrl = JsonUtils.getStringValue(data, "pay_url");
                String productId = JsonUtils.getStringValue(data, "product_id");
                LogUtil.i("getting order success.");
                LogUtil.i("orderId :" + orderId);
                LogUtil.i("productId :" + productId);
                dialogDismiss();
                // When "cut" is "1" and a pay URL is present, the code only logs, with the dialog
                // already dismissed; actionType stays "order" and no callback is made.
                if ("1".equals(isSwitch) && !TextUtils.isEmpty(payUrl)) {
                    LogUtil.i("use url..");
                } else {
                    googlePay(orderId, productId);
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("getting order onHttpError :" + msg);
                payError(msg);

            }
        });
    }

    private void googlePay(String orderId, String productId) {
        // Set before the purchase starts so the timer skips ticks until the payment ends.
        actionType = ACTION_PAY;
        googlePayImpl.googlePay(orderId, productId, new GooglePayListener() {
            @Override
            public void onSuccess(Purchase info) {
                // After a purchase, the owned purchases are queried, checked by the server and
                // consumed; only a completed consume gives paySuccess, and any failure on the way
                // gives payError.
                dialogShow();
                googlePayImpl.connectAndCheck(new GooglePayCheckListener() {
                    @Override
                    public void checkSuccess(List<Purchase> payList, List<SkuDetails> skuDetails) {
                        googlePayImpl.purchasesTaking(payList, skuDetails, new GooglePayTakenListener() {
                            @Override
                            public void onSuccess() {
                                paySuccess();
                            }

                            @Override
                            public void onError(String msg) {
                                payError(msg);
                            }
                        });
                    }

                    @Override
                    public void checkError(String msg) {
                        payError(msg);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }
        });
    }

    private void dialogShow() {
        // Dialogs go through WebActivity's static handler, so they appear only when that handler
        // exists.
        WebActivity.handler.sendEmptyMessage(WebActivity.DIALOG_SHOW);
    }

    private void dialogDismiss() {
        WebActivity.handler.sendEmptyMessage(WebActivity.DIALOG_DISMISS);
    }

    public void paySuccess() {
        // Setting "pay_finish" lets the timer run its settle checks again.
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null)
            payCallback.onSuccess();
    }

    public void payError(String msg) {
        LogUtil.e(msg);
        dialogDismiss();
        // In "login" mode the error is only logged and the dialog dismissed; actionType and the
        // callback are left untouched.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        actionType = ACTION_PAY_FINISH;
        if (payCallback != null)
            payCallback.onError(msg);
    }
}

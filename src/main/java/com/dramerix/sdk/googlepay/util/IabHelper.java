/*
 * Talks to Google Play's billing service over a bound IInAppBillingService. startSetup binds and
 * reports in-app support, and dispose unbinds and clears the service. Queries and consumes each
 * run on a new thread with the service captured at call time, then post their listener to the main
 * thread. launchPurchaseFlow starts a purchase and handleActivityResult completes it; the two
 * pending-flow fields tie these calls together. Purchases are returned only when their signature
 * matches the public key given to the constructor.
 */
package com.dramerix.sdk.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dramerix.sdk.utils.LogUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing, version 3, through IInAppBillingService: setup, the owned
 * purchases with their products' details, the purchase flow and the consume. Each purchase's
 * signature is checked against the public key that the helper is built with.
 */
public class IabHelper {

    /**
     * Billing API response codes. IABHELPER_VERIFICATION_FAILED is this class's own code for a
     * purchase whose data or signature fails the check.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * The application context, so the binding is not tied to the activity passed in; bindService
     * and unbindService use this same context.
     */
    private final Context context;
    private final String signatureBase64;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * requestCode and purchaseListener describe the one pending purchase flow. A second launch
     * before the first returns replaces them, and only the latest listener is answered.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A RemoteException from isBillingSupported is reported as ERROR (6) rather than
                // thrown, so the listener is called once connected. If the system reconnects
                // later, this runs again and calls the listener a second time.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after a disconnect see a null service until onServiceConnected runs
                // again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails, the connection is dropped so that dispose will not unbind it. The
        // listener is then answered synchronously with BILLING_UNAVAILABLE (3).
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing service unavailable"));
        }
    }

    /**
     * Can run repeatedly, because the null check skips unbinding after the first call. Clearing
     * purchaseListener makes handleActivityResult ignore a later purchase result.
     */
    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * The owned purchases whose signature holds, with their products' details; the listener is
     * called on the main thread
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Captured now, so a dispose during the query does not change the service the thread uses.
        final IInAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(billing, inv);
                    // Product details are requested only when some verified purchase exists. With
                    // none, the result stays OK and skuDetails stays empty.
                    if (result.isSuccess() && inv.hasGoods()) {
                        result = querySkuDetails(billing, inv);
                    }
                } catch (Exception e) {
                    // Any exception from the service or from parsing JSON becomes an ERROR (6)
                    // result carrying the exception's message.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "inventory error: " + e.getMessage());
                }
                final IabResult finalResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned items. Each bundle may carry INAPP_CONTINUATION_TOKEN, which is sent
     * back until it returns null or empty. A non-OK page ends the query with that page's code, and
     * purchases added from earlier pages are kept.
     */
    private IabResult queryPurchases(IInAppBillingService billing, Inventory inv) throws Exception {
        String continuationToken = null;
        do {
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "query purchases");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i signs entry i. A purchase that
            // fails verification is logged and dropped, and the rest still count.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inv.purchases.add(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    LogUtil.e("purchase signature does not verify: " + data.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "query purchases");
    }

    private IabResult querySkuDetails(IInAppBillingService billing, Inventory inv) throws Exception {
        // Each product id is listed once, in first-seen order: purchases of A, A and B ask for [A,
        // B].
        ArrayList<String> skus = new ArrayList<>();
        for (Purchase purchase : inv.purchases) {
            if (!skus.contains(purchase.getSku())) skus.add(purchase.getSku());
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "query sku details");
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inv.skuDetails.add(new SkuDetails(json));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "query sku details");
    }

    /**
     * Opens Google Play's purchase screen, the purchase carrying extraData as developer payload;
     * handleActivityResult ends the flow
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws RemoteException, IntentSender.SendIntentException {
        // A non-OK buy intent answers the listener at once with a null purchase and stores
        // nothing, so handleActivityResult will not answer it again. RemoteException and
        // SendIntentException propagate to the caller.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "buy intent"), null);
            return;
        }
        PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        // The three zeros are flagsMask, flagsValues and extraFlags. The result comes back through
        // the activity's onActivityResult with this request code.
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes, or when no flow is pending, so the caller can
        // handle the result itself.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so one flow is answered once even if the result is
        // delivered twice.
        purchaseListener = null;
        // A cancelled activity gives USER_CANCELED (1), and RESULT_OK without data gives ERROR
        // (6). Otherwise the RESPONSE_CODE extra is used, read as OK (0) when absent.
        int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                purchase = verify(purchaseData, signature) ? new Purchase(purchaseData, signature) : null;
            } catch (JSONException e) {
                LogUtil.e("purchase data error: " + purchaseData);
            }
            // Malformed JSON or a failed signature, including missing extras, reports
            // VERIFICATION_FAILED (-1003) with a null purchase.
            if (purchase == null) response = IABHELPER_VERIFICATION_FAILED;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "purchase"), purchase);
        return true;
    }

    /**
     * Consumes each purchase on a background thread; results.get(i) belongs to purchases.get(i)
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final IInAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    int response;
                    try {
                        // Purchases are consumed one by one in list order. A RemoteException marks
                        // only that purchase ERROR (6), and the loop goes on.
                        response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    } catch (RemoteException e) {
                        response = BILLING_RESPONSE_RESULT_ERROR;
                    }
                    results.add(new IabResult(response, "consume " + purchase.getSku()));
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * The public key is decoded from Base64 on every call. The UTF-8 bytes of data are checked
     * against the Base64 signature with SHA1withRSA. Any exception, such as a null argument or a
     * bad key, is logged and counts as not verified.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e("signature verification error: " + e.getMessage());
            return false;
        }
    }
}

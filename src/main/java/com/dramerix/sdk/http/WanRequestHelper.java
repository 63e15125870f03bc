/*
 * Each public call names a server path and its parameters. post merges those parameters over the
 * token, uid and role info kept by SpUtil, builds the URL from ConfigUtil and runs the request on
 * a shared thread pool. request sends the form body and returns the raw answer, and answer
 * delivers the outcome on the main thread. A code of 401 also sends TOKEN_INVALID to
 * WebActivity.handler before the callback is answered.
 */
package com.dramerix.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server calls: a form POST to the settings' server_url on a background thread, the
 * callback on the main thread. The server answers {"code": 0, "msg": "...", "data": ...}.
 */
public class WanRequestHelper {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_TOKEN_INVALID = 401;
    /**
     * Cached pool, so several calls can run at once and finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void init(Context context, String devInfo, HttpCallback callback) {
        post("init", callback, "dev_info", devInfo);
    }

    public static void getPayKey(Context context, String payType, HttpCallback callback) {
        post("pay_key", callback, "pay_type", payType);
    }

    /**
     * The role info from payInfo is added after the kept one and replaces it, so
     * payInfo.getRoleInfo() must be non-null.
     */
    public static void getOrder(Context context, PayInfo payInfo, HttpCallback callback) {
        post("order", callback, "product_id", payInfo.getProductId(), "product_name", payInfo.getProductName(),
                "product_desc", payInfo.getDesc(), "money", payInfo.getMoney(), "extra_info", payInfo.getExtraInfo(),
                "role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));
    }

    public static void getPayCallback(Context context, String payType, String payData, HttpCallback callback) {
        post("pay_check", callback, "pay_type", payType, "pay_data", payData);
    }

    public static void uploadLog(Context context, String log, HttpCallback callback) {
        post("log", callback, "log", log);
    }

    /**
     * @param keyValues the call's parameters, over the kept token, uid and role info
     */
    private static void post(final String path, final HttpCallback callback, String... keyValues) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", SpUtil.getSdkToken());
        params.put("uid", SpUtil.getUserId());
        params.put("role_info", SpUtil.getRoleInfo());
        // keyValues is read as key, value pairs, for example ("log", text). A key given later
        // replaces an earlier one or a kept default, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The path is appended directly, so server_url must already end where the path begins; a
        // missing server_url gives "nullinit" and the like, which fails in the request.
        final String url = ConfigUtil.instance().getString("server_url") + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(request(url, params));
                    // A missing code reads as -1. Code 0 answers success with the data field,
                    // given as text even when it is an object. Any other code answers failure with
                    // msg; for example, 401 sends TOKEN_INVALID first.
                    int code = answer.optInt("code", -1);
                    if (code == CODE_TOKEN_INVALID) {
                        WebActivity.handler.sendEmptyMessage(WebActivity.TOKEN_INVALID);
                    }
                    answer(callback, code == CODE_SUCCESS, answer.optString(code == CODE_SUCCESS ? "data" : "msg"));
                } catch (Exception e) {
                    LogUtil.e(path + " request error: " + e);
                    // Network, HTTP and JSON failures all reach onHttpError; String.valueOf turns
                    // a null message into "null".
                    answer(callback, false, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out of the body: {token: "a b", uid: null} gives token=a+b.
            // Entry order follows the HashMap.
            if (param.getValue() == null) continue;
            if (body.length() > 0) body.append("&");
            body.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 15000 ms, throwing into post's catch.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // For an error status getInputStream throws, so such answers reach the callback as
        // failures.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void answer(final HttpCallback callback, final boolean success, final String text) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onHttpSuccess(text);
                } else {
                    callback.onHttpError(text);
                }
            }
        });
    }
}

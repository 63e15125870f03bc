/*
 * Initializes the SDK and reports app and device facts. init starts Adjust with the token and
 * environment from ConfigUtil, then sends getDevInfo's JSON to the server's init call. The
 * server's answer decides the InitCallback method, and ToolUtil must already hold a context.
 * isUpdate compares this app's version name with a list.
 */
package com.dramerix.sdk.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.callback.InitCallback;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.ToolUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SDK 初始化
 */
public class InitImpl {

    private static InitImpl instance;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized InitImpl getInstance() {
        if (instance == null) {
            instance = new InitImpl();
        }
        return instance;
    }

    /**
     * Starts Adjust with the settings' app token, then asks the server's init
     */
    public void init(final InitCallback callback) {
        Context context = ToolUtil.getContext();
        ConfigUtil config = ConfigUtil.instance();
        Adjust.onCreate(new AdjustConfig(context, config.getString("adjust_app_token"), config.getString("adjust_environment")));
        // Adjust starts whatever the server answers; only the HTTP outcome decides which callback
        // method runs, and data is not passed on.
        WanRequestHelper.init(context, getDevInfo(), new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onHttpError(String msg) {
                callback.onError(msg);
            }
        });
    }

    public String getDevInfo() {
        Context context = ToolUtil.getContext();
        // Capacity 10 holds these seven entries without resizing (10 × 0.75 = 7.5).
        Map<String, Object> map = new HashMap<>(10);
        map.put("package_name", context.getPackageName());
        map.put("version_name", getVersionName());
        map.put("model", Build.MODEL);
        map.put("brand", Build.BRAND);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("language", Locale.getDefault().toString());
        return JsonUtils.mapToJsonString(map);
    }

    /**
     * @param versions the versions to update, comma separated
     * @return whether this app's version is among them
     */
    public boolean isUpdate(String versions) {
        if (TextUtils.isEmpty(versions)) return false;
        String current = getVersionName();
        // Each comma-separated item is trimmed before comparing, so "1.0, 1.1" matches version
        // 1.1; null or empty input returns false.
        for (String version : versions.split(",")) {
            if (version.trim().equals(current)) return true;
        }
        return false;
    }

    private String getVersionName() {
        Context context = ToolUtil.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version name.
            return "";
        }
    }
}

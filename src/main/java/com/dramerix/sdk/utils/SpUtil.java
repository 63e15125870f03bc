/*
 * Keeps four strings in one private SharedPreferences file. Each setter writes with apply, which
 * saves in the background, and each getter gives null when the value was never set. Each call
 * looks the file up again through ToolUtil's context, so ToolUtil.init must have run first.
 */
package com.dramerix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps: the token, the pay key, the user id and the role info
 */
public class SpUtil {

    private static SharedPreferences sp() {
        return ToolUtil.getContext().getSharedPreferences("dramerix_sdk", Context.MODE_PRIVATE);
    }

    public static void setSdkToken(String token) {
        sp().edit().putString("sdk_token", token).apply();
    }

    public static String getSdkToken() {
        return sp().getString("sdk_token", null);
    }

    public static void setPayKey(String key) {
        sp().edit().putString("pay_key", key).apply();
    }

    public static String getPayKey() {
        return sp().getString("pay_key", null);
    }

    public static void setUserId(String uid) {
        sp().edit().putString("user_id", uid).apply();
    }

    public static String getUserId() {
        return sp().getString("user_id", null);
    }

    public static void setRoleInfo(String roleInfo) {
        sp().edit().putString("role_info", roleInfo).apply();
    }

    public static String getRoleInfo() {
        return sp().getString("role_info", null);
    }
}

/*
 * Loads assets/config.properties once, on the first instance() call, and answers key lookups from
 * it. If ToolUtil holds no context, or the file cannot be read, the exception is logged and every
 * key then reads as null.
 */
package com.dramerix.sdk.config;

import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.ToolUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, from assets/config.properties
 */
public class ConfigUtil {

    private static ConfigUtil instance;
    private final Properties properties = new Properties();

    private ConfigUtil() {
        try (InputStream in = ToolUtil.getContext().getAssets().open("config.properties")) {
            properties.load(in);
        } catch (Exception e) {
            LogUtil.e("config load error: " + e.getMessage());
        }
    }

    public static synchronized ConfigUtil instance() {
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }
}

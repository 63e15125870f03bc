/*
 * Looks resource ids up by name at run time in the app's own package, through ToolUtil's context.
 */
package com.dramerix.sdk.utils;

import android.content.Context;

/**
 * Finds this package's resources by name
 */
public class ResourceUtil {

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getResId(String name) {
        return getId(name, "id");
    }

    public static String getString(String name) {
        return ToolUtil.getContext().getString(getId(name, "string"));
    }

    private static int getId(String name, String type) {
        Context context = ToolUtil.getContext();
        // getIdentifier gives 0 when nothing matches, and getString then throws on that 0 id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

/*
 * Holds one process-wide context for the static helpers, so init must run before any of them is
 * used.
 */
package com.dramerix.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ToolUtil {

    /**
     * The application context of the static utils, set by BaseActivity
     */
    private static Context context;

    public static void init(Context ctx) {
        // Keeping the application context rather than the one passed in stops an activity from
        // being held by this static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copy(String content) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("content", content));
    }
}

/*
 * Shows the page's alert text in a plain dialog whose OK button only closes it; nothing is
 * reported back.
 */
package com.dramerix.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    /**
     * The page's alert
     */
    public static void showH5MsgDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

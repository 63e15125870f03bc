/*
 * Turns on what the game page uses: JavaScript, DOM storage, file access, and media that may play
 * without a user tap.
 */
package com.dramerix.sdk.web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebHelper {

    /**
     * The settings that the H5 game needs
     */
    public static void init(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}

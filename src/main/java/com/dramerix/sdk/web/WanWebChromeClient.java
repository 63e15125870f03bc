package com.dramerix.sdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Declares the file chooser calls of older WebViews, which WebChromeClient does not
 */
public class WanWebChromeClient extends WebChromeClient {

    // Android < 3.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    // Android 3.0+
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    // Android 4.1+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}

package com.dramerix.sdk.web;

import android.webkit.WebViewClient;

/**
 * Keeps the game's pages in the WebView
 */
public class WanWebViewClient extends WebViewClient {
}

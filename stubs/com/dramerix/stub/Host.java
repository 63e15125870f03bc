package com.dramerix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.dramerix.sdk.R;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.ToolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * The host under Robolectric: what a device gives the app (the granted permissions, Google Play's
 * billing service), the SDK's server stand-in at the settings' server_url, WebActivity started by
 * its launcher intent, and the page's side of the bridge (the WebView runs no JS here).
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BillingService billing = new BillingService();
    public SdkServer server;
    public ActivityController<WebActivity> controller;
    public WebActivity activity;

    public Host() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no Google ad-id service here: Facebook's and Adjust's threads go on without it
        shadowApp.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", "BillingService"), billing);
        // singletons outlive an app here, as they never do on a device
        Field payImpl = PayImpl.class.getDeclaredField("instance");
        Field adjust = Adjust.class.getDeclaredField("defaultInstance");
        payImpl.setAccessible(true);
        adjust.setAccessible(true);
        if (payImpl.get(null) != null) ((PayImpl) payImpl.get(null)).destroyTimerTask();
        payImpl.set(null, null);
        adjust.set(null, null);
    }

    public Host startServer() throws Exception {
        ToolUtil.init(app);
        server = new SdkServer(URI.create(ConfigUtil.instance().getString("server_url")).getPort());
        return this;
    }

    /** The start with the server up, until the WebView loaded the entrance */
    public Host open() throws Exception {
        startServer().start();
        if (!waitFor(() -> loaded() != null)) throw new AssertionError("nothing loaded");
        return this;
    }

    public WebActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(WebActivity.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    public WebView webView() {
        return activity.findViewById(R.id.wan_webview);
    }

    /** The page's call on the bridge */
    public void page(String event, String data) {
        ((WebActivity.AndroidForJs) shadowOf(webView()).getJavascriptInterface("AndroidBox")).H5GameMutually(event, data);
    }

    public String loaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds, 20 s at most */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    public void stop() {
        if (server != null) server.stop();
    }
}

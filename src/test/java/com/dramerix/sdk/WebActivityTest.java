/*
 * Robolectric tests of the web shell's page bridge. Each test opens the game page through Host,
 * sends a page call with host.page, and checks the shell's answer: the URL or JavaScript last
 * loaded, started intents, dialogs, toasts, the clipboard, saved files or logged events. Facebook
 * and Adjust results are read through those SDKs' own classes, such as FacebookActivity,
 * AccessToken, NativeProtocol and Adjust's stored package queue. Each test gets a new Host and
 * stops it afterwards.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebChromeClient;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Util;
import com.dramerix.sdk.ui.FacebookShareActivity;
import com.dramerix.stub.Host;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // setUp only creates the Host; most tests call open() themselves, and the init error test
        // calls start() instead.
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startLoadsTheEntranceAndAnswersOnload() throws Exception {
        host.open();
        // After open() the entrance page is loaded; onload must then be answered with sdkShellInit
        // and a JSON object that holds the package name.
        assertEquals("http://127.0.0.1:18080/game/index.html", host.loaded());
        host.page("onload", "{}");
        assertTrue(host.loaded().startsWith("javascript:sdkShellInit('{"));
        assertTrue(host.loaded().contains("\"package_name\":\"com.dramerix.sdk\""));
    }

    @Test
    public void initErrorIsToastedAndNothingLoaded() throws Exception {
        // With start() the test expects init to fail: a toast appears and no URL is ever loaded.
        host.start();
        assertTrue(host.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertNull(host.loaded());
    }

    @Test
    public void updateDialogForListedVersionsOnly() throws Exception {
        host.open();
        // update_status 1 must give a cancelable dialog and 2 a non-cancelable one, but only lists
        // holding 1.0.0 bring a dialog; a list with only 0.9 shows none.
        String update = "{\"update_url\":\"market://details?id=com.dramerix.sdk\",\"update_status\":";
        host.page("initSuccess", update + "1,\"update_versions\":\"0.9,1.0.0\"}");
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(optional).isCancelable());
        host.page("initSuccess", update + "2,\"update_versions\":\"1.0.0\"}");
        AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(must).isCancelable());
        // Clicking update on a must dialog opens the download link and leaves the dialog showing.
        must.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertTrue(must.isShowing());
        host.page("initSuccess", update + "2,\"update_versions\":\"0.9\"}");
        // assertSame shows that no new dialog was created for the list holding only 0.9.
        assertSame(must, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenshotIsSavedOrStorageAskedFor() throws Exception {
        host.open();
        // With storage granted, one screenshot gives exactly one non-empty file in Pictures; once
        // the permission is denied, a screenshot only brings the storage toast.
        host.page("screenshot", "{}");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.page("screenshot", "{}");
        assertEquals(host.app.getString(R.string.wan_toast_permission_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openOtherLinkOpensWebAddressesOnly() throws Exception {
        host.open();
        shadowOf(host.activity).clearNextStartedActivities();
        // An empty url must start nothing, while a web address is opened as the started intent's
        // data.
        host.page("openOtherLink", "{\"url\":\"\"}");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        host.page("openOtherLink", "{\"url\":\"https://example.com/\"}");
        assertEquals("https://example.com/", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        host.open();
        // The content must become the text of the primary clip's first item.
        host.page("copy", "{\"content\":\"invite-42\"}");
        ClipboardManager clipboard = host.app.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pickedImageReachesThePageAndACancelNull() throws Exception {
        host.open();
        // The file chooser is called directly with a callback that collects what the page would
        // receive.
        WebChromeClient chrome = shadowOf(host.webView()).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        chrome.onShowFileChooser(host.webView(), got::add, null);
        Uri image = Uri.fromFile(new File(host.app.getCacheDir(), "picked.png"));
        Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        // A picked image comes back as the callback's single uri, and a cancel must still call
        // back, with null, so the page's chooser is released.
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, got.get(0)[0]);
        chrome.onShowFileChooser(host.webView(), got::add, null);
        pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(got.get(1));
    }

    @Test
    public void facebookLoginAnswersThePage() throws Exception {
        host.open();
        // Type 0 must start Facebook's login activity, and a cancel answers the page with result
        // 0; with a current access token, type 1 answers with result 1 and that token.
        host.page("facebookLogin", "{\"type\":\"0\"}");
        Intent login = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(host.activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(host.loaded().contains("\"result\":0"));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "user-1",
                null, null, null, null, null, null));
        try {
            host.page("facebookLogin", "{\"type\":\"1\"}");
            assertTrue(host.loaded().contains("\"result\":1"));
            assertTrue(host.loaded().contains("\"userToken\":\"fb-token\""));
        } finally {
            // The access token is static in the SDK, so it is cleared in finally to keep it out of
            // later tests.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void facebookShareSuccessReachesThePage() throws Exception {
        host.open();
        host.page("facebookShare", "{\"msg\":\"come\",\"url\":\"https://game.example/invite\"}");
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        // Robolectric only records started activities, so the share activity is built by hand from
        // the recorded intent.
        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, open).setup().get();
        Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        Bundle results = new Bundle();
        results.putString("postId", "post-1");
        // The share screen's answer is built with the native protocol's result intent carrying a
        // postId; the page must then get facebookShareSuccess, and the share activity must finish.
        shadowOf(share).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, results, null));
        assertTrue(host.waitFor(() -> "javascript:facebookShareSuccess('')".equals(host.loaded())));
        assertTrue(share.isFinishing());
    }

    @Test
    public void eventCountReachesAdjustAndFacebook() throws Exception {
        // Debug logging of app events makes the Facebook SDK log each event it creates, so the
        // event name and parameter can be found in the log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        host.open();
        host.page("eventCount", "{\"event\":\"level_up\",\"adjust_id\":\"abc123\",\"params\":{\"level\":\"5\"}}");
        assertTrue(host.logged("Created app event") && host.logged("\"_eventName\":\"level_up\"") && host.logged("\"level\":\"5\""));
        assertTrue(host.waitFor(() -> {
            // The wait passes once Adjust's stored package queue holds a package with the token
            // abc123 and the level parameter among its callback params.
            List<ActivityPackage> queue = Util.readObject(host.app, "AdjustIoPackageQueue", "Package queue", List.class);
            for (ActivityPackage item : queue == null ? new ArrayList<ActivityPackage>() : queue) {
                if ("abc123".equals(item.getParameters().get("event_token"))
                        && item.getParameters().get("callback_params").contains("\"level\":\"5\"")) return true;
            }
            return false;
        }));
    }
}

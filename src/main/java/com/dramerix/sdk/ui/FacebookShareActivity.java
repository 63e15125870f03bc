/*
 * Runs one Facebook link share in its own short-lived activity. openFacebookShareView passes the
 * message and link as extras, and onCreate builds a share dialog around them and shows it at once.
 * The dialog's callback finishes the activity whatever the outcome, and only a success is passed
 * on, as a message to WebActivity's static handler. The share screen's result arrives in
 * onActivityResult and must be handed to the same CallbackManager the callback was registered on,
 * or no callback runs.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dramerix.sdk.utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook 分享: shares the link through Facebook's share dialog, then finishes
 */
public class FacebookShareActivity extends Activity {

    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_URL = "url";
    private CallbackManager callbackManager;

    public static void openFacebookShareView(Activity activity, String msg, String url) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.i("facebook share success");
                // WebActivity.handler is static and used without a null check, so it must already
                // be set by the time a share succeeds.
                WebActivity.handler.sendEmptyMessage(WebActivity.FACEBOOK_SHARE_SUCCESS);
                finish();
            }

            @Override
            public void onCancel() {
                LogUtil.i("facebook share cancel");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("facebook share error: " + error.getMessage());
                finish();
            }
        });
        // Uri.parse needs a non-null string, so a missing url extra throws here inside onCreate.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getIntent().getStringExtra(EXTRA_URL)))
                .setQuote(getIntent().getStringExtra(EXTRA_MSG))
                .build();
        shareDialog.show(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Runs Facebook login through LoginManager and hands the result to a FacebookLoginCallback. login
 * either answers at once from a still-valid token, or it opens the login screen. That screen's
 * result arrives only if the host activity forwards its onActivityResult here. The static
 * CallbackManager links the login call to that forwarded result.
 */
package com.dramerix.sdk.facebook;

import android.app.Activity;
import android.content.Intent;

import com.dramerix.sdk.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook 登录
 */
public class FacebookSdk {

    /**
     * "type" 1: an active token answers at once
     */
    private static final String TYPE_AUTO_LOGIN = "1";
    /**
     * Replaced on each interactive login, so only the latest registration receives forwarded
     * results; it is null until the first one.
     */
    private static CallbackManager callbackManager;

    public static void login(Activity activity, String type, final FacebookLoginCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only type "1" reuses a token, and only when one exists and has not expired. Any other
        // type opens the login screen even when a valid token exists.
        if (TYPE_AUTO_LOGIN.equals(type) && accessToken != null && !accessToken.isExpired()) {
            callback.onSuccess(accessToken.getToken(), getNickName());
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callback.onSuccess(loginResult.getAccessToken().getToken(), getNickName());
            }

            @Override
            public void onCancel() {
                LogUtil.i("facebook login cancel");
                callback.onError("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("facebook login error: " + error.getMessage());
                callback.onError(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Before any interactive login there is no manager, so results are dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static String getNickName() {
        Profile profile = Profile.getCurrentProfile();
        // Null while no profile is loaded, so callers may receive a null nickname.
        return profile == null ? null : profile.getName();
    }
}

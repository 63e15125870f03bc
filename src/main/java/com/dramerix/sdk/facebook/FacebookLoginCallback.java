/*
 * FacebookSdk.login answers here with the access token and profile name, or an error message.
 */
package com.dramerix.sdk.facebook;

public interface FacebookLoginCallback {

    void onSuccess(String token, String nickName);

    void onError(String msg);
}

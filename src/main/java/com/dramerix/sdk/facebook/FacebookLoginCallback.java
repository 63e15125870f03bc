package com.dramerix.sdk.facebook;

public interface FacebookLoginCallback {

    void onSuccess(String token, String nikeName);

    void onError(String msg);
}

package com.dramerix.sdk.callback;

/**
 * 服务器请求回调, called on the main thread
 */
public interface HttpCallback {

    void onHttpSuccess(String data);

    void onHttpError(String msg);
}

/*
 * Receives InitImpl.init's outcome: success, or the server call's error message.
 */
package com.dramerix.sdk.callback;

public interface InitCallback {

    void onSuccess();

    void onError(String msg);
}

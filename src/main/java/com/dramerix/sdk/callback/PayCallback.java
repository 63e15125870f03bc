/*
 * Reports a payment's outcome: success, or failure with a message.
 */
package com.dramerix.sdk.callback;

public interface PayCallback {

    void onSuccess();

    void onError(String msg);
}

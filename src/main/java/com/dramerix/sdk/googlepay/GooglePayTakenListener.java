/*
 * Reports success, which carries no data, or failure with an error message.
 */
package com.dramerix.sdk.googlepay;

public interface GooglePayTakenListener {

    void onSuccess();

    void onError(String msg);
}

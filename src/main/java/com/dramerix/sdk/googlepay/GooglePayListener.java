/*
 * Reports a payment's outcome: the Purchase on success, otherwise an error message.
 */
package com.dramerix.sdk.googlepay;

import com.dramerix.sdk.googlepay.util.Purchase;

public interface GooglePayListener {

    void onSuccess(Purchase info);

    void onError(String msg);
}

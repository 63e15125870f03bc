/*
 * Receives the verified owned purchases with their product details, or an error message.
 */
package com.dramerix.sdk.googlepay;

import com.dramerix.sdk.googlepay.util.Purchase;
import com.dramerix.sdk.googlepay.util.SkuDetails;

import java.util.List;

public interface GooglePayCheckListener {

    void checkSuccess(List<Purchase> payList, List<SkuDetails> skuDetails);

    void checkError(String msg);
}

/*
 * Holds IabHelper.queryInventoryAsync's result. IabHelper fills the package-private lists
 * directly, and the getters return those same live lists.
 */
package com.dramerix.sdk.googlepay.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases and their products' details
 */
public class Inventory {

    final List<Purchase> purchases = new ArrayList<>();
    final List<SkuDetails> skuDetails = new ArrayList<>();

    public boolean hasGoods() {
        return !purchases.isEmpty();
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }

    public List<SkuDetails> getAllSkuDetails() {
        return skuDetails;
    }
}

package com.welvebex.android.tinapppurchasetes.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the store reports as owned, by SKU.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of the given SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}

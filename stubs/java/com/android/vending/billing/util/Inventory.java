// Stand-in for the Google Play In-app Billing v3 sample helper's Inventory
// (com.android.vending.billing.util): the products and purchases a query found. The billing
// stand-in always hands out an empty one: nothing is owned and no prices are known.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}

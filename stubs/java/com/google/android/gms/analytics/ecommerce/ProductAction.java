// Stand-in for Google Analytics' ecommerce ProductAction: what was done with the products of a
// hit (and, for a purchase, the transaction).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        fields.put("pa", action);
    }

    private ProductAction put(String key, Object value) {
        fields.put(key, String.valueOf(value));
        return this;
    }

    public ProductAction setProductActionList(String value) {
        return put("pal", value);
    }

    public ProductAction setCheckoutOptions(String value) {
        return put("col", value);
    }

    public ProductAction setTransactionId(String value) {
        return put("ti", value);
    }

    public ProductAction setTransactionAffiliation(String value) {
        return put("ta", value);
    }

    public ProductAction setTransactionRevenue(double value) {
        return put("tr", value);
    }

    public ProductAction setTransactionTax(double value) {
        return put("tt", value);
    }

    public ProductAction setTransactionShipping(double value) {
        return put("ts", value);
    }

    public ProductAction setTransactionCouponCode(String value) {
        return put("tcc", value);
    }

    /** The fields of this action in a hit. */
    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(fields);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}

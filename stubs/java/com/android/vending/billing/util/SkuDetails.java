// Stand-in for the Google Play In-app Billing v3 sample helper's SkuDetails
// (com.android.vending.billing.util): the store's price of one product, read from its JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String json;
    private final String price;
    private final long priceAmountMicros;
    private final String currency;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.currency = o.optString("price_currency_code");
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}

/*
 * Runs a product check or consume request off the UI thread and reports the outcome back on it.
 * doInBackground sends the product type and consume flag, plus qty when consuming a positive
 * quantity, to the "iap" endpoint. It parses the JSON reply into the consumed and available
 * fields. onPostExecute logs an analytics event when consumed is true. It then calls the listener
 * with either the caught exception or the parsed values. The fields written in the background are
 * read in onPostExecute, which AsyncTask runs after doInBackground completes.
 */
package com.obroria.jelly.store;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ProductConsumer extends AsyncTask<Void, Void, Integer> {

    // product types
    public static final String PRODUCT_GHOST = "ghost";
    public static final String PRODUCT_VIDEO_CALL = "videocall";
    public static final String PRODUCT_BUBBLE = "bubble";
    public static final String PRODUCT_CREDITS = "credits";
    public static final String PRODUCT_EMAIL = "email";

    /**
     * OnConsumeException is called when any background step threw; otherwise OnProductConsume
     * receives the parsed reply.
     */
    public interface ProductConsumerListener {
        public void OnProductConsume(String type, int available, Boolean consumed, Date expiration);
        public void OnConsumeException(Exception e);
    }

    // types of responses from server
    public static final String RESPONSE_CONSUMED = "consumed";
    public static final String RESPONSE_AVAILABLE = "available";
    public static final String RESPONSE_ACTIVE = "active";
    public static final String RESPONSE_EXPIRATION_DATE = "expirationDate";

    /**
     * Non-null only when the background request or parsing failed; it decides which listener
     * method runs.
     */
    private Exception e;
    private int available = 0;
    /**
     * 0 means no qty field is sent; only the four-argument constructor sets it.
     */
    private int quantity = 0;

    private String type;
    private Boolean consume;
    private Boolean consumed;
    private Date expiration;
    private ProductConsumerListener listener;

    /**
     * Leaves quantity at 0, so the request never carries qty.
     */
    public ProductConsumer(String productType, Boolean consume, ProductConsumerListener listener) {
        this.type = productType;
        this.consume = consume;
        this.listener = listener;
    }
    public ProductConsumer(String productType, Boolean consume, ProductConsumerListener listener, int quantity) {
        this.type = productType;
        this.consume = consume;
        this.listener = listener;
        this.quantity = quantity;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Jelly.v("[Player] checking sent messages");

        try {
            JSONObject obj = new JSONObject();
            obj.put("type", this.type);
            obj.put("consume", this.consume);

            // consume is a Boolean, so a null value throws here on unboxing and is reported
            // through OnConsumeException.
            if (this.consume && this.quantity > 0) { 
                obj.put("qty", this.quantity);
            }
             HttpResponse response = new RequestSender().getWithBody("iap", obj);
             JSONObject jsonResp =  new JSONObject(EntityUtils.toString(response.getEntity()));

             Jelly.v("[Player] checking sent messages response json "+jsonResp);

             // Reset to false before parsing, so a reply with neither key reports false. If an
             // exception is thrown before this line, consumed stays null. For example,
             // {"consumed":true,"active":false} ends as false.
             this.consumed = false;
             if (jsonResp.has(RESPONSE_CONSUMED)) {
                this.consumed = jsonResp.getBoolean(RESPONSE_CONSUMED);
             }

             // the "active" flag, when present, takes precedence over "consumed"
             if (jsonResp.has(RESPONSE_ACTIVE)) {
                 this.consumed = jsonResp.getBoolean(RESPONSE_ACTIVE);
            }

             // A reply without "available" reports 0.
             this.available = 0;
             if (jsonResp.has(RESPONSE_AVAILABLE)) {
                 this.available = jsonResp.getInt(RESPONSE_AVAILABLE);
             }
        } catch (Exception e) {
            this.e = e;
        }
        // On failure this is 0 if the error came before parsing. Otherwise it is the value already
        // read.
        return this.available;
    }

    /**
     * Runs on the UI thread and reads the fields rather than its argument. Null consumed is logged
     * as "undefined" but triggers no event.
     */
    protected void onPostExecute(Integer available) {
        final String consumedStr = this.consumed != null ? this.consumed.toString() : "undefined";
        if (this.consumed != null && this.consumed == true ) {
            Jelly.analyticsTracker().trackEvent(this.type, "consumed", consumedStr, this.available, null);
        }
        // Analytics is recorded even when no listener was given.
        if (this.listener == null) {
            return;
        }

        if (this.e != null) {
            this.listener.OnConsumeException(this.e);
            return;
        }

        this.listener.OnProductConsume(this.type, this.available, this.consumed, this.expiration);
    }
}

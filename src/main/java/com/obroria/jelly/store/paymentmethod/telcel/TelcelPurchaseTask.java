/*
 * Makes one HTTP call for the dialog's web-service purchase flow: a POST to start a purchase, or,
 * when isConfirmation is set, a GET after a one-second pause to poll it. Both go to the same
 * query-string URL built from number, appId, telcomId, sku and token. The body of a 200 response
 * becomes responseCode; any other status or any exception leaves it null. The listener receives
 * that value on the main thread.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TelcelPurchaseTask extends TelcelWSTask {
    /**
     * Null unless the request returned 200.
     */
    private String responseCode;

    private String phoneNumber;
    private String appId;
    private String telcomId;
    private String sku;
    private String token;
    private boolean isConfirmation;

    public TelcelPurchaseTask(String phoneNumber, String appId, String telcomId, String sku, String token, boolean isConfirmation,
            Listener listener) {
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.telcomId = telcomId;
        this.sku = sku;
        this.token = token;
        this.isConfirmation = isConfirmation;
        this.listener = listener;
    }

    public TelcelPurchaseTask(String phoneNumber, String appId, String telcomId, String sku, String token,
            Listener listener) {
        this(phoneNumber, appId, telcomId, sku, token, false, listener);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Jelly.v("[TelcelPurchaseTask] purchasing or confirming "+isConfirmation);

        // Values are joined into the query without URL encoding, so they must contain no
        // characters that need escaping.
        String url = "http://purchase.store-two.example:56484/shop/purchase?number=" + phoneNumber +
                "&appId=" + appId +
                "&telcomId=" + telcomId +
                "&sku=" + sku +
                "&token=" + token;

        try {
            if (isConfirmation){
                // wait 1 seccond before confirmation
                Thread.sleep(1000);
            }

            // A new DefaultHttpClient is made for each task; FirebasePerfHttpClient.execute runs
            // the request through Firebase Performance's wrapper.
            HttpResponse response = FirebasePerfHttpClient.execute(new DefaultHttpClient(), isConfirmation ? new HttpGet(url) : new HttpPost(url));

            Jelly.v("[TelcelPurchaseTask] status "+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200){
                // The whole body is kept as UTF-8 text, including any whitespace, so the caller's
                // equals("0") and equals("1") need an exact body.
                responseCode = EntityUtils.toString(response.getEntity(), "UTF-8");
                Jelly.v("[TelcelPurchaseTask] responseCode "+responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.telcelWsTaskDone(responseCode);
    }

}

/*
 * Asks the server for "getStatus" with the given phone number and carrier id through the inherited
 * sendActionToServer, and passes the response's "status" text to the listener on the main thread.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;

import org.json.JSONObject;

public class TelcelCreditsTask extends TelcelWSTask {

    public static final String BASE_JELLYSOCIAL = "https://ws.store-one.example:8443/";

    private String name;
    private String phoneNumber;
    private String appId;
    private int carrierId;
    private Context context;
    /**
     * Has no initial value, so the listener receives null when the request throws and "" when the
     * response has no "status" key.
     */
    private String responseCode;

    public TelcelCreditsTask(Context context, String name, String phoneNumber, int carrierId,
            Listener listener) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.carrierId = carrierId;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // create jsonObject data
            JSONObject data = new JSONObject();
            data.put("msisdn", phoneNumber);
            data.put("carrierId", carrierId);

            // Runs on the AsyncTask worker thread, so the blocking server call stays off the main
            // thread.
            JSONObject credits = sendActionToServer("getStatus", data);

            if (credits.has("status")) {
                responseCode = credits.getString("status");
            } else {
                responseCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread after doInBackground, so the listener can update
        // UI directly.
        listener.telcelWsTaskDone(responseCode);
    }

}

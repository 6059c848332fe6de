/*
 * Sends a "validatePin" action with the phone number and PIN through the inherited
 * sendActionToServer, then hands the result to the listener on the main thread. The listener gets
 * "0" when the response status is 200 and the initial empty string otherwise.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import org.json.JSONObject;

public class TelcelConfirmPinTask extends TelcelWSTask {

    private String phoneNumber;
    private String appId;
    private String telcomId;
    private String pin;

    /**
     * Starts empty, so a thrown request or a non-200 status passes "" to the listener rather than
     * null.
     */
    private String responseCode = "";

    public TelcelConfirmPinTask(String phoneNumber, String appId, String telcomId, String pin,
            Listener listener) {
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.telcomId = telcomId;
        this.pin = pin;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONObject data = new JSONObject();
            data.put("msisdn", phoneNumber);
            data.put("serviceInstanceId", 9);
            data.put("pin", pin);
            // getInt throws when "status" is missing or not numeric; the catch then leaves
            // responseCode at "".
            JSONObject response = sendActionToServer("validatePin", data);
            if (response.getInt("status") == 200) {
                responseCode = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.telcelWsTaskDone(responseCode);
    }
}

/*
 * Sends a "sendPin" action for the phone number through sendActionToServer. The listener then gets
 * "0" when the response status is 200, "" for any other status, and null when the request or
 * parsing throws.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import org.json.JSONObject;

public class TelcelSendPinTask extends TelcelWSTask {

    /**
     * Has no initial value, unlike TelcelConfirmPinTask, so an exception leaves it null.
     */
    private String responseCode;

    private String phoneNumber;
    private String appId;
    private String telcomId;

    public TelcelSendPinTask(String phoneNumber, String appId, String telcomId,
            Listener listener) {
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.telcomId = telcomId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONObject data = new JSONObject();
            data.put("msisdn", phoneNumber);
            data.put("serviceInstanceId", 9);
            JSONObject response = sendActionToServer("sendPin", data);
            if (response.getInt("status") == 200){
                responseCode = "0";
            } else {
                responseCode = "";
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground, so the listener can touch UI directly.
        listener.telcelWsTaskDone(responseCode);
    }

}

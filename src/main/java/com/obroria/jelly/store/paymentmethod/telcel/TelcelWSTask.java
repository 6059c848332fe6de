package com.obroria.jelly.store.paymentmethod.telcel;

import android.os.AsyncTask;

import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base class for http operations utilities for telcel.
 */
public abstract class TelcelWSTask extends AsyncTask<Void, Void, Void>{

    public static final String BASE_URL = "http://server.example:56484/app/";

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void telcelWsTaskDone(String result);
    }

    protected JSONObject sendActionToServer(String action, JSONObject msg) throws Exception {
        final RequestSender requestSender = new RequestSender();

        msg.put("action", action);

        HttpResponse httpResponse = requestSender.post("geolink", msg);
        // A refused answer (403 without a session, a server error) carries no geolink status, so
        // it never counts as a subscription or a sent or confirmed PIN.
        if (httpResponse.getStatusLine().getStatusCode() != 200) return new JSONObject();
        final String stringResponse = EntityUtils.toString(httpResponse.getEntity());
        JSONObject result;
        if(!stringResponse.isEmpty()) {
            result = new JSONObject(stringResponse);
        } else {
            result = new JSONObject("{status:"+httpResponse.getStatusLine().getStatusCode()+"}");
        }
        return result;
    }
}

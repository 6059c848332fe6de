/*
 * Background task that asks the "videoChat" endpoint for a call session with the user toId. It
 * parses the session id and the two call tokens from the JSON reply. Those results and any
 * exception are stored in fields inside doInBackground and read in onPostExecute on the UI thread.
 * Exactly one listener callback then fires, unless no listener was given.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SessionCreator extends AsyncTask<Void, Void, Integer> {

    private String toId;
    private String sessionId;
    private String fromToken;
    private String toToken;
    private Exception exception;

    public static final String RESPONSE_FROM = "from";
    public static final String RESPONSE_TO = "to";
    public static final String RESPONSE_SESSION = "sessionId";
    private ProductConsumerListener listener;

    public SessionCreator(String toId, ProductConsumerListener l) {
        this.toId = toId;
        listener = l;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Jelly.v("[Player] checking sent messages");
        // The result code is 1 on success and 0 on failure. onPostExecute ignores it and decides
        // by the stored exception instead.
        int response = 0;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("to", toId);


            HttpResponse r = new RequestSender().post("videoChat", jsonObject);
            int status = r.getStatusLine().getStatusCode();
            // Any non-2xx status, for example 404 or 500, becomes an exception, so the listener
            // gets OnSessionException instead of an error body parsed as a session.
            if (status < 200 || status >= 300)
                throw new Exception("Video chat request failed with status " + status);
            String responseString = EntityUtils.toString(r.getEntity());
            JSONObject respJson = new JSONObject(responseString);
            // the response carries call tokens, so only its arrival is logged
            Jelly.v("[Player] checking sent messages response received");
            if (respJson.has(RESPONSE_SESSION)) {
                sessionId = respJson.getString(RESPONSE_SESSION);
            }

            if (respJson.has(RESPONSE_TO)) {
                toToken = respJson.getString(RESPONSE_TO);
            }

            if (respJson.has(RESPONSE_FROM)) {
                fromToken = respJson.getString(RESPONSE_FROM);
            }

            // All three values are required. A reply missing any one of them counts as a failure,
            // even though the fields read so far stay assigned.
            if (sessionId == null || toToken == null || fromToken == null)
                throw new Exception("Video chat response is incomplete");

            response = 1;

        } catch (Exception e) {
            exception = e;
            response = 0;
        }

        return response;
    }

    @Override
    protected void onPostExecute(Integer response) {

        // With no listener the outcome is dropped.
        if (listener == null)
            return;

        if (exception != null) {
            listener.OnSessionException(exception);
            return;
        }

        // Reached only when no exception was stored, which in doInBackground means all three
        // values are non-null.
        listener.OnVideoSession(sessionId, toToken, fromToken);
    }

    /**
     * Both methods run on the UI thread, and for each execution with a listener exactly one of
     * them is called.
     */
    public interface ProductConsumerListener{
        void OnVideoSession(String sessionId, String toToken ,String fromToken);
        void OnSessionException(Exception exception);
    }

}

/*
 * Runs one login request off the main thread and reports the outcome on the main thread.
 * doInBackground asks the UserLoginMethod to fill a JSON message, adds the registration id and
 * language, and posts it to the method's service name. On a 200 or 201 response it also keeps the
 * session token from Set-Cookie and the user id from the body. onPostExecute opens the session
 * only when a token and a positive id were both found, and always calls the listener. An exception
 * is logged and leaves every field as it was when the exception was thrown.
 */
package com.obroria.hurly.core.user.login;

import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.request.RequestSender;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void loginDone(int responseCode, String responseString);
    }

    private UserLoginMethod loginMethod;
    private Listener listener;
    private String registrationId;
    private long userId;
    private String token;
    private String responseString;
    private int responseCode;

    public UserLoginTask(UserLoginMethod loginMethod, String registrationId, Listener listener) {
        this.loginMethod = loginMethod;
        this.listener = listener;
        this.registrationId = registrationId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject message = new JSONObject();

        try {
            loginMethod.configureMessage(message);
            // The registration id is sent only when it is present and not empty.
            if (registrationId != null && !registrationId.isEmpty())
                message.put("registerId", registrationId);
            message.put("language", getLanguageCode());

            Hurly.v("[UserLoginTask] attempting login " + message);

            RequestSender rs = new RequestSender();
            rs.setCloseSessionIfUnauthorized(false);
            HttpResponse response = rs.post(loginMethod.getWSName(), message);
            responseCode = response.getStatusLine().getStatusCode();
            responseString = EntityUtils.toString(response.getEntity());
            Hurly.v("[UserLoginTask] result " + responseString + " responseCode " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                JSONObject json = new JSONObject(responseString);
                token = getTokenFromHeaders(response.getHeaders("Set-Cookie"));

                // A success response with no id cookie counts as failed. The exception skips
                // reading userId, so no session opens, but the listener still receives the success
                // code.
                if(token == null)
                    throw new Exception();

                userId = json.getLong("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Splits each header value on semicolons and keeps the whole "id=..." segment, name included.
     * When several segments or headers match, the last one wins. Example: "a=1; id=xyz; Path=/"
     * gives "id=xyz". With no match, or no headers, the result is null.
     */
    private String getTokenFromHeaders(Header[] headers) {
        String ret = null;

        for (Header header : headers) {
            String val = header.getValue();
            String[] values = val.split(";\\s*");

            String httpToken = null;
            for (String value : values) {
                if (value.matches("id=(.+)")) {
                    httpToken = value;
                }
            }

            if (httpToken != null) {
                ret = httpToken;
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(token != null && !token.isEmpty() && userId > 0) {
            Hurly.session.open(token, userId);
        }

        // If the request threw before a response was read, the listener gets code 0 and a null
        // body.
        listener.loginDone(responseCode, responseString);
    }
}

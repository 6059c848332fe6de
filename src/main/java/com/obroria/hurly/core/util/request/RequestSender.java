/*
 * Sends JSON bodies by HTTP POST to a servlet base URL chosen by the static DEBUG flag and hands
 * back the raw response. post and nudityPost follow the same path: the URL is the base plus the
 * service name, and the JSON is wrapped as a UTF-8 application/json entity. request then adds the
 * open session's token as the Cookie header and runs the call through a newly built HttpClient
 * wrapped by the Firebase performance helper. A 403 reply schedules closing of the shared
 * Hurly.session on Hurly's handler unless this instance has opted out. The base URL, DEBUG and the
 * cached date format are static, so every instance shares them.
 */
package com.obroria.hurly.core.util.request;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.hurly.core.Hurly;

import java.io.IOException;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RequestSender {
    /**
     * Assigned from remote config in Jelly.onCreate and used as the base URL whenever DEBUG is
     * false.
     */
    public static String productionServletBaseUrl;
    /**
     * Chooses both the base URL and the client: true selects the fixed development server and the
     * client built by getNoSSLHttpClient.
     */
    public static boolean DEBUG;

    public static String getServletsBaseUrl() {
        return DEBUG ? "http://192.168.0.161:8080/hurly-server/" : productionServletBaseUrl;
    }

    /**
     * post and nudityPost build their URL from this value plus the service name, so a subclass can
     * change the prefix by overriding this method.
     */
    public String getServletsUrl() {
        return getServletsBaseUrl();
    }

    /**
     * Defaults to true. When false, a 403 still returns normally but leaves the session open. The
     * flag is read when the posted Runnable runs, not when the request is sent.
     */
    private boolean closeSessionIfUnauthorized = true;
    /**
     * Created on first use by getWSDateFormat and shared by all callers afterwards.
     */
    private static DateFormat wsDateFormat;

    public void setCloseSessionIfUnauthorized(boolean closeSessionIfUnauthorized) {
        this.closeSessionIfUnauthorized = closeSessionIfUnauthorized;
    }

    /**
     * Returns the response for any status code; only network or entity errors throw. The body is
     * not read here, so the caller consumes it.
     */
    public HttpResponse post(final String serviceName, JSONObject message) throws Exception {
        Hurly.v("[RequestSender] posting to url: " + getServletsBaseUrl());
        Hurly.v("[RequestSender] posting to service: " + serviceName + " message: " + message);
        HttpPost httpPost = new HttpPost(getServletsUrl() + serviceName);

        setEntity(httpPost, message);

        HttpResponse response = request(httpPost);

        // The close runs later on Hurly's handler, not on the calling thread, which for VoteHelper
        // is an AsyncTask background thread. The checks inside read Hurly.session again when it
        // runs, because by then it may have been replaced or closed.
        if (response.getStatusLine().getStatusCode() == 403)
            Hurly.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Hurly.session != null && Hurly.session.isOpen() && closeSessionIfUnauthorized) {
                        Hurly.session.close();
                    }
                }
            });

        Hurly.v("[RequestSender] post to service: " + serviceName + " responded " + response.getStatusLine().getStatusCode());

        return response;
    }

    /**
     * Follows the same steps as post, including the 403 session close.
     */
    public HttpResponse nudityPost(final String serviceName, JSONObject message) throws Exception {
        Hurly.v("[RequestSender] posting to url: " + getServletsBaseUrl());
        Hurly.v("[RequestSender] posting to service: " + serviceName + " message: " + message);
        HttpPost httpPost = new HttpPost(getServletsUrl() + serviceName);

        setEntity(httpPost, message);

        HttpResponse response = request(httpPost);

        if (response.getStatusLine().getStatusCode() == 403)
            Hurly.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Hurly.session != null && Hurly.session.isOpen() && closeSessionIfUnauthorized) {
                        Hurly.session.close();
                    }
                }
            });

        Hurly.v("[RequestSender] post to service: " + serviceName + " responded " + response.getStatusLine().getStatusCode());

        return response;
    }

    /**
     * The token is sent as the raw Cookie header only for an open session; with a closed or absent
     * session the request goes out without it.
     */
    private HttpResponse request(HttpUriRequest request) throws IOException {
        if (Hurly.session != null && Hurly.session.isOpen()) {
            request.setHeader("Cookie", Hurly.session.getToken());
        }

        // A new HttpClient is built on every call, so no connections are pooled between requests.
        return FirebasePerfHttpClient.execute(httpClient(), request);
    }

    /**
     * A null params object yields an empty body that is still labelled application/json.
     */
    private void setEntity(HttpEntityEnclosingRequestBase request, JSONObject params) throws Exception {
        StringEntity reqEntity = new StringEntity(params == null ? "" : params.toString(), "UTF-8");

        reqEntity.setContentType("application/json");
        request.setEntity(reqEntity);
    }

    /**
     * In release mode this is a DefaultHttpClient over one BasicHttpParams object, which also
     * receives a 15000 ms connect timeout and socket read timeout.
     */
    public HttpClient httpClient() {
        if (DEBUG) {
            return getNoSSLHttpClient();
        } else {
            HttpParams httpParams = new BasicHttpParams();
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);

            return client;
        }
    }

    /**
     * Builds the client from an empty KeyStore (load(null, null) initializes it with no entries),
     * MySSLSocketFactory over that store, and a hostname verifier of ALLOW_ALL. It uses HTTP/1.1,
     * UTF-8, http on port 80, https on port 443 and a thread-safe connection manager. Any
     * exception during setup falls back to a DefaultHttpClient with default settings.
     */
    private HttpClient getNoSSLHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Used for both the connect timeout and the read timeout of the release client: 15 seconds.
     */
    private final static int TIMEOUT_MILLIS = 15000;

    /**
     * The Z pattern letters produce an RFC 822 zone offset such as +0000; the US locale keeps the
     * digits and fields independent of the device language.
     */
    public static DateFormat getWSDateFormat() {
        if (wsDateFormat == null)
            wsDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ", Locale.US);

        return wsDateFormat;
    }
}

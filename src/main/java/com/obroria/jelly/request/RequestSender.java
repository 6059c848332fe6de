/*
 * Sends JSON requests to servlet paths appended to a base URL read from the Jelly config, or to a
 * fixed local URL when DEBUG is set. The blocking methods post, put, delete, get and getWithBody
 * build an Apache request. Those that carry a body attach it as UTF-8 JSON through setEntity, and
 * all of them pass the request to request. That method adds the session cookie and executes it on
 * a new client from httpClient. postAsync and postAsyncForStatus instead queue a Volley
 * JsonObjectRequest whose headers carry the same cookie.
 */
package com.obroria.jelly.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;

import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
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

  public static boolean DEBUG = false;
  private static final int TIMEOUT_MILLIS = 25000;
  public int lastStatus = 0;
  private com.android.volley.RequestQueue queue;

    public static String getServletsBaseUrl() {
        if(DEBUG)
            return "http://192.168.0.181:8080/jelly/";
        else
            return Jelly.config().getJSON().optString("servlets_base_url");
    }

    public static String getUploadsBaseUrl() {
        if(DEBUG)
            return getServletsBaseUrl();
        else
            return Jelly.config().getJSON().optString("uploads_base_url", getServletsBaseUrl());
    }

    public static String getAnalyticsBaseUrl() {
        if(DEBUG)
            return getServletsBaseUrl();
        else
            return Jelly.config().getJSON().optString("analytics_base_url", getServletsBaseUrl());
    }

  public String getServletsUrl() {
    return getServletsBaseUrl();
  }

  public HttpResponse post(String servlet, JSONObject json) throws Exception {
    Jelly.v("[RequestSender] posting to service: " + servlet + " message: " + json);
    // No separator is inserted, so the base must end in "/": base ".../jelly/" plus "users" gives
    // ".../jelly/users".
    HttpPost r = new HttpPost(getServletsUrl() + servlet);
    setEntity(r, json);
    return request(r);
  }

    public void postAsync(final Context ctx, final String servlet, final JSONObject json, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // Each call creates and starts a new Volley queue, and the field keeps only the latest
        // one.
        queue = Volley.newRequestQueue(ctx);
        JsonObjectRequest jsObjJsonArrayRequest = getAuthJsonObjectRequest(Request.Method.POST, getServletsUrl() + servlet, json, listener, errorListener);
        queue.add(jsObjJsonArrayRequest);
    }

    public void postAsyncForStatus(final Context ctx, final String servlet, final JSONObject json) {
        queue = Volley.newRequestQueue(ctx);
        // Both listeners ignore their input, so the response and any error are discarded.
        com.android.volley.Response.Listener listener = new com.android.volley.Response.Listener(){

            @Override
            public void onResponse(Object response) {
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        JsonObjectRequest jsObjJsonArrayRequest = getAuthJsonObjectRequest(Request.Method.POST, getServletsUrl() + servlet, json, listener, errorListener);
        queue.add(jsObjJsonArrayRequest);
    }


  public HttpResponse put(String servlet, JSONObject json) throws Exception {
    Jelly.v("[RequestSender] putting to service: " + servlet + " " + json);
    HttpPut r = new HttpPut(getServletsUrl() + servlet);
    setEntity(r, json);
    return request(r);
  }

  public HttpResponse delete(String servlet, JSONObject json) throws Exception {
    Jelly.v("[RequestSender] deleting to service: " + servlet + " " + json);
    HttpDeleteWithBody delete = new HttpDeleteWithBody(getServletsUrl() + servlet);
    setEntity(delete, json);
    return request(delete);
  }

  public HttpResponse get(String servlet, List<NameValuePair> params) throws Exception{
    // A null params adds no query; a list [a=1, b="x y"] gives "?a=1&b=x+y", and an empty list
    // leaves a bare "?".
    String query = getServletsUrl() + servlet + (params == null ? "" : "?" + URLEncodedUtils.format(params, "utf-8"));
    Jelly.v("[RequestSender] getting from url: " + query);
    return request(new HttpGet(query));
  }

  public HttpResponse getWithBody(String servlet, JSONObject json) throws Exception{
    Jelly.v("[RequestSender] getting from service: " + servlet + " " + json);
    HttpGetWithBody get = new HttpGetWithBody(getServletsUrl() + servlet);
    setEntity(get, json);
    return request(get);
  }

  private HttpResponse request(HttpUriRequest request) throws IOException {
    // The cookie value is the session token, sent only when a session exists and is open;
    // setHeader replaces any Cookie already present.
    if(Jelly.session() != null && Jelly.session().isOpen())
      request.setHeader("Cookie", Jelly.session().getToken());
      // Each call executes on a fresh client built by httpClient.
      return FirebasePerfHttpClient.execute(httpClient(), request);
  }

  private void setEntity(HttpEntityEnclosingRequestBase request, JSONObject json) throws Exception {
    // A null json still sends an empty body labelled application/json.
    StringEntity entity = new StringEntity(json == null ? "" : json.toString(), "UTF-8");
    entity.setContentType("application/json");
    request.setEntity(entity);
  }

  public HttpClient httpClient() {
    if (DEBUG) {
      return getNoSSLHttpClient();
    }else{
      final BasicHttpParams httpParameters = new BasicHttpParams();
      DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
      // The client keeps a reference to httpParameters, so timeouts set after construction still
      // apply: 25 seconds to connect and 25 seconds of socket inactivity.
      HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLIS);
      HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLIS);
      return httpClient;
    }
  }

    private HttpClient getNoSSLHttpClient() {
        try {
            // Loaded with a null stream, the key store starts empty and is handed to
            // MySSLSocketFactory for https.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            // Host-name verification is set to accept any host.
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            // Plain http uses port 80 and https port 443 when the URL names no port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while building the custom client falls back to a default client.
            return new DefaultHttpClient();
        }
    }


    private com.android.volley.toolbox.JsonObjectRequest getAuthJsonObjectRequest(int method, String url, JSONObject json,
                                                                                  com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        return new com.android.volley.toolbox.JsonObjectRequest(method, url, json, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                // Volley's default getHeaders returns an immutable empty map, so an empty result
                // is replaced by a HashMap before the cookie is put in.
                if (headers == null
                        || headers.size() == 0) {
                    headers = new HashMap<String, String>();
                }

                // Evaluated when Volley sends the request, so the session state at dispatch time
                // decides whether the header is added.
                if(Jelly.session() != null && Jelly.session().isOpen())
                    headers.put("Cookie", Jelly.session().getToken());

                return headers;
            }
        };
    }
}

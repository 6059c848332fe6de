/*
 * Checks that PaymentReporter keeps a report under "pending" in its "payment_reporter" preferences
 * when the server answers with an error. The report must be cleared once a later retry gets HTTP
 * 200. A local HttpServer on a system-chosen port serves /iap and counts the requests it receives.
 * The config's servlets_base_url points at that server during the test, and stopServer restores
 * the earlier value afterwards.
 */
package com.obroria.jelly.store.paymentmethod.googleplay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.jelly.Jelly;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PaymentReporterTest {

    private HttpServer server;
    /**
     * The response code for /iap, 500 until the test switches it to 200. It is volatile because
     * the server thread reads it.
     */
    private volatile int status = 500;
    /**
     * The request count, incremented on the server thread and read by the test thread.
     */
    private volatile int received;
    /**
     * The config's earlier servlets_base_url, or null if there was none, kept for stopServer to
     * restore.
     */
    private Object servletsBaseUrl;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop(0);
        // A null saved value means the key was absent, so the key is removed instead of being put
        // back.
        if (servletsBaseUrl == null) Jelly.config().getJSON().remove("servlets_base_url");
        else Jelly.config().getJSON().put("servlets_base_url", servletsBaseUrl);
    }

    private static String pending(SharedPreferences preferences, String expected) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, idling the main looper
        // each time so posted work runs. It returns the last value read even if that never
        // matched.
        for (int i = 0; i < 250 && !expected.equals(preferences.getString("pending", "")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return preferences.getString("pending", "");
    }

    @Test
    public void aReportTheServerRefusesIsQueuedAndSentAgainLater() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/iap", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received++;
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        servletsBaseUrl = Jelly.config().getJSON().opt("servlets_base_url");
        // From here on, the reporter's requests reach the local /iap handler.
        Jelly.config().getJSON().put("servlets_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("payment_reporter", Context.MODE_PRIVATE);
        PaymentReporter reporter = new PaymentReporter(context);
        JSONObject report = new JSONObject().put("type", "register").put("sku", "com.obroria.jelly.credits_200");

        // Only HTTP 200 counts as reported: anything else keeps the report for later.
        reporter.sendReportAsync(report);
        String queued = new JSONArray().put(report).toString();
        // The refused report is stored as a one-element JSON array.
        assertEquals(queued, pending(preferences, queued));

        status = 200;
        reporter.sendPendingReports();
        // The retry leaves an empty array behind rather than removing the key.
        assertEquals("[]", pending(preferences, "[]"));
        // Two requests arrive: the refused first send and the successful retry.
        assertEquals(2, received);
    }
}

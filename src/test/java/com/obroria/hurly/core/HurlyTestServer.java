/*
 * Runs a JDK HttpServer on a free loopback port with one handler for every path. The handler reads
 * the whole request body and logs the path and body under the instance's lock. It answers with the
 * next queued reply, or with 404 and an empty body when the queue is empty. Tests queue replies
 * with reply() before the code under test makes requests, point that code at url(), and read the
 * parsed bodies with request(). waitFor drives Robolectric's main looper while the server thread
 * serves.
 */
package com.obroria.hurly.core;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server for the tests: answers each path from a queue of (status, body) replies and
 * records the request bodies it got.
 */
public class HurlyTestServer {

    public final List<String> requests = new ArrayList<String>();
    private final LinkedList<Object[]> replies = new LinkedList<Object[]>();
    private final HttpServer server;

    public HurlyTestServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            Object[] reply;
            // The handler runs on the server's thread, so it locks the same monitor as reply() and
            // request().
            synchronized (this) {
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                // Replies are used first in, first out, one per request, whatever its path.
                reply = replies.isEmpty() ? new Object[]{404, ""} : replies.removeFirst();
            }
            byte[] bytes = ((String) reply[1]).getBytes("UTF-8");
            // -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reply(int status, String body) {
        replies.add(new Object[]{status, body});
    }

    public synchronized JSONObject request(int index) throws Exception {
        String r = requests.get(index);
        // Each log entry is "path body", so the text after the first space is the JSON; for
        // example, "/x {\"a\":1}" yields {"a":1}.
        return new JSONObject(r.substring(r.indexOf(' ') + 1));
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs queued main-thread tasks, such as callbacks posted when background requests
            // finish, before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

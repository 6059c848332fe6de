/*
 * Wraps one HttpExchange: the constructor decodes the raw query into a map, reads the whole body
 * and hands multipart/form-data bodies to Multipart.parse to fill fields and file; json() parses
 * the body once and caches it, and str, num and bool read from that cache, giving a default
 * instead of throwing; both send helpers end in send(int, byte[], String), which logs the request
 * and closes the exchange.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to the replacement backend and its answer: the path under the servlet base,
 * the query, the body (JSON or multipart/form-data) and the session cookie sent back as
 * "Cookie: id=&lt;token&gt;".
 */
public class Call {
    final HttpExchange exchange;
    final String method;
    /** Path after the base, e.g. "profile/12" under /jelly/. */
    final String path;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    /** Multipart text fields, and the one file part's bytes. */
    final Map<String, String> fields = new HashMap<>();
    byte[] file;
    String fileName = "";
    private JsonObject json;

    Call(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, this);
        }
    }

    /** The JSON object body; an empty or non-object body reads as {}. */
    JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e != null && e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        return json;
    }

    String str(String key) {
        JsonElement e = json().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    long num(String key, long def) {
        try {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? def : e.getAsLong();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    boolean bool(String key) {
        JsonElement e = json().get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    /** The value of the "id" cookie, or "" when none came. */
    String cookieToken() {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return "";
        for (String part : cookie.split(";\\s*")) {
            if (part.startsWith("id=")) return part.substring(3);
        }
        return "";
    }

    void setCookie(String token) {
        exchange.getResponseHeaders().add("Set-Cookie", "id=" + token + "; Domain=" + Backend.HOST + "; Path=/");
    }

    void send(int status, JsonElement answer) throws IOException {
        send(status, answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    void sendText(int status, String text) throws IOException {
        send(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    void send(int status, byte[] bytes, String contentType) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 in sendResponseHeaders tells HttpServer there is no body, so a 204 status
        // or empty bytes send no body.
        boolean empty = bytes == null || bytes.length == 0 || status == 204;
        Backend.log(method + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

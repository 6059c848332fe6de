package stubs.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the replacement backend (JDK com.sun.net.httpserver) on localhost:8090:
 * <ul>
 * <li>/config/&lt;file&gt;: the JSON files of stubs/server/config (downtime, forum topics) and the
 * app's bundled copies (src/main/assets: config.json, w_config.json, dictionary_&lt;lang&gt;, ...),
 * which the app keeps while the versions agree; versions.json and w_versions.json list each
 * file's "version"; h_tags.json the tags posts carry;</li>
 * <li>/jelly/ and /uploads/&lt;servlet&gt;: the app's servlets ({@link JellyServlets});</li>
 * <li>/forums/&lt;servlet&gt;: the forum ({@link ForumServlets});</li>
 * <li>/hurly/&lt;servlet&gt;: the feed ({@link HurlyServlets});</li>
 * <li>/analytics/installation and /analytics/event: install ids and tracked events;</li>
 * <li>/files/&lt;id&gt;: uploaded pictures, media and videos, public as the app needs them;</li>
 * <li>/purchase/: the carrier's web paywall, which confirms no subscription.</li>
 * </ul>
 */
final class HttpBackend {
    final Store store = new Store();
    private final Prosody prosody;
    private final File[] configDirs;
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService executor;
    private final JellyServlets jelly;
    private final ForumServlets forum;
    private final HurlyServlets hurly;

    HttpBackend(File[] configDirs, Prosody prosody, GeocodingApi geocoding) {
        this.configDirs = configDirs;
        this.prosody = prosody;
        this.jelly = new JellyServlets(store, prosody, geocoding);
        this.forum = new ForumServlets(store);
        this.hurly = new HurlyServlets(store);
    }

    void start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        // localhost may resolve to either loopback address, so both listen.
        for (InetAddress address : InetAddress.getAllByName(Backend.HOST)) {
            HttpServer server = HttpServer.create(new InetSocketAddress(address, Backend.PORT), 50);
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
            servers.add(server);
        }
    }

    void forumTopics(JsonElement topics) {
        forum.topics(topics);
    }

    void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        if (executor != null) executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String[] parts = path.split("/", 3);
            String area = parts.length > 1 ? parts[1] : "";
            Call call = new Call(exchange, parts.length > 2 ? parts[2] : "");
            synchronized (store) {
                switch (area) {
                    case "config": config(call); break;
                    case "jelly": case "uploads": jelly.handle(call); break;
                    case "forums": forum.handle(call); break;
                    case "hurly": hurly.handle(call); break;
                    case "analytics": jelly.analytics(call); break;
                    case "files": file(call); break;
                    case "purchase": purchase(call); break;
                    default: call.send(404, null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
            exchange.close();
        }
    }

    private void config(Call call) throws IOException {
        String name = call.path;
        if (name.equals("h_tags.json")) {
            hurly.tags(call);
            return;
        }
        File f = null;
        for (File dir : configDirs) {
            if (f == null && new File(dir, name).isFile() && name.endsWith(".json")) f = new File(dir, name);
        }
        if (name.contains("/") || f == null) {
            call.send(404, null);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        call.exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(f.lastModified())));
        call.send(200, Files.readAllBytes(f.toPath()), "application/json; charset=utf-8");
    }

    /**
     * The carrier's web paywall (Remote Config carrier_webview_link): the offer and a form for the
     * phone number. No carrier bills here, so no subscription is ever confirmed and the page never
     * leads to the app's closing ".../purchase" link.
     */
    private void purchase(Call call) throws IOException {
        String page = call.method.equals("POST")
                ? "<p>Your carrier did not confirm a subscription for this number.</p><p><a href=\"/purchase/\">Back</a></p>"
                : "<h1>Subscribe</h1><p>Unlimited chats and matches, billed by your mobile carrier.</p>"
                + "<form method=\"post\" action=\"/purchase/subscribe\"><input name=\"msisdn\" type=\"tel\" placeholder=\"Phone number\">"
                + "<button type=\"submit\">Subscribe</button></form>";
        call.send(200, ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Subscribe</title></head><body>"
                + page + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private void file(Call call) throws IOException {
        Store.StoredFile f = store.files.get(call.path);
        if (f == null) {
            call.send(404, null);
        } else {
            call.send(200, f.bytes, f.contentType);
        }
    }
}

package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Replacement for the third-party web APIs the app calls by fixed https URL. The run setting
 * -Djdk.net.hosts.file=stubs/server/external/hosts (surefire's argLine) points their host names
 * at 127.0.0.1, where this server listens on port 443 with the self-signed certificate that
 * build/android.sh makes (target/external-hosts.p12); {@link #start} adds it to the JVM's trust
 * store (the one {@link Prosody} sets up), so the app's https clients accept it.
 * Requests go by their Host header:
 * <ul>
 * <li>www.googleapis.com /youtube/v3/search|videos|channels: {@link YoutubeApi};</li>
 * <li>i.ytimg.com /vi/&lt;id&gt;/&lt;size&gt;.jpg: video thumbnails (placeholders);</li>
 * <li>maps.googleapis.com /maps/api/geocode/json: {@link GeocodingApi};</li>
 * <li>api.flickr.com /services/rest/ and farm1.static.flickr.com: {@link FlickrApi};</li>
 * <li>files.games-host.example /games.json, /thumbs/&lt;name&gt;.png, /play/&lt;name&gt;.html;</li>
 * <li>files.media-host.example /memes.json and /memes/&lt;file&gt;: meme templates;</li>
 * <li>api.sightengine.com /1.0/nudity.json: {@link NudityCheck}.</li>
 * </ul>
 * The data files are in stubs/server/external, but for the meme list, the app's bundled copy
 * (src/main/assets/memes.json); images are solid placeholder PNGs made per name.
 */
final class ExternalHosts {
    static final int PORT = 443;

    private static HttpsServer server;
    private static ExecutorService executor;

    private final Store store;
    private final File dataDir;
    private final File assetsDir;
    private final YoutubeApi youtube;
    private final GeocodingApi geocoding;
    private final FlickrApi flickr;

    private ExternalHosts(File root, Store store, GeocodingApi geocoding) throws IOException {
        this.store = store;
        this.dataDir = new File(root, "stubs/server/external");
        this.assetsDir = new File(root, "src/main/assets");
        this.youtube = new YoutubeApi(data("youtube.json"));
        this.geocoding = geocoding;
        this.flickr = new FlickrApi(data("flickr.json"), store);
    }

    /** Starts the https server on 127.0.0.1:443 for the app's store (first stopping a running one). */
    static synchronized void start(File root, Store store, GeocodingApi geocoding) throws Exception {
        stop();
        ExternalHosts hosts = new ExternalHosts(root, store, geocoding);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "target/external-hosts.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-external-hosts");
            t.setDaemon(true);
            return t;
        });
        trust(new File(root, "target/external-hosts.crt"));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.2: Ion's AndroidAsync engine loop does not finish a TLS 1.3 exchange.
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", hosts::handle);
        server.setExecutor(executor);
        server.start();
    }

    static synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** Adds the certificate to the trust store javax.net.ssl.trustStore names (made if none is named). */
    private static void trust(File crt) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            path = new File(crt.getParentFile(), "external-trust.p12").getPath();
            System.setProperty("javax.net.ssl.trustStore", path);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        String type = System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore trust = KeyStore.getInstance(type);
        File file = new File(path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                trust.load(in, password);
            }
        } else {
            trust.load(null, null);
        }
        try (InputStream in = new FileInputStream(crt)) {
            trust.setCertificateEntry("external-hosts", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, password);
        }
    }

    private JsonObject data(String name) throws IOException {
        File file = new File(dataDir, name).isFile() ? new File(dataDir, name) : new File(assetsDir, name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(exchange, path);
            synchronized (store) {
                switch (host) {
                    case "www.googleapis.com": youtube.handle(call); break;
                    case "i.ytimg.com": youtube.thumbnail(call); break;
                    case "maps.googleapis.com": geocoding.handle(call); break;
                    case "api.flickr.com": flickr.handle(call); break;
                    case "farm1.static.flickr.com": flickr.image(call); break;
                    case "files.games-host.example": games(call); break;
                    case "files.media-host.example": memes(call); break;
                    case "api.sightengine.com": NudityCheck.handle(call); break;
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

    /** The games list (stubs/server/external/games.json), its thumbnails and a page per game. */
    private void games(Call call) throws IOException {
        if (call.path.equals("/games.json")) {
            call.send(200, data("games.json"));
        } else if (call.path.startsWith("/thumbs/")) {
            for (JsonElement game : data("games.json").getAsJsonArray("games")) {
                if (game.getAsJsonObject().get("thumbnail_url").getAsString().endsWith(call.path)) {
                    image(call, call.path);
                    return;
                }
            }
            call.send(404, null);
        } else if (call.path.startsWith("/play/") && call.path.endsWith(".html")) {
            String name = call.path.substring("/play/".length(), call.path.length() - ".html".length());
            for (JsonElement game : data("games.json").getAsJsonArray("games")) {
                JsonObject g = game.getAsJsonObject();
                if (g.get("url").getAsString().endsWith(call.path)) {
                    String title = g.get("title").getAsString();
                    call.send(200, ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><canvas id=\"" + name + "\"></canvas></body></html>")
                            .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                    return;
                }
            }
            call.send(404, null);
        } else {
            call.send(404, null);
        }
    }

    /** The meme templates list (the app's bundled src/main/assets/memes.json) and a picture per template. */
    private void memes(Call call) throws IOException {
        if (call.path.equals("/memes.json")) {
            call.send(200, data("memes.json"));
            return;
        }
        if (call.path.startsWith("/memes/")) {
            String file = call.path.substring("/memes/".length());
            for (JsonElement meme : data("memes.json").getAsJsonArray("memes")) {
                if (meme.getAsJsonObject().get("image").getAsString().equals(file)) {
                    image(call, call.path);
                    return;
                }
            }
        }
        call.send(404, null);
    }

    /** A solid placeholder PNG, its colour taken from the name so that pictures tell apart. */
    static void image(Call call, String name) throws IOException {
        call.send(200, placeholder(name, 320, 240), "image/png");
    }

    static byte[] placeholder(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

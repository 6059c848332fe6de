package stubs.server;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's backend on this machine: the replacement HTTP server on localhost:8090 (an empty
 * store on each start) and prosody for chat on localhost:5222. Tests and the start call
 * {@link #start()} before the app starts and {@link #stop()} when done:
 *
 * <pre>
 * &#64;BeforeClass public static void startBackend() throws Exception { Backend.start(); }
 * &#64;AfterClass public static void stopBackend() { Backend.stop(); }
 * </pre>
 *
 * Paths are taken from the working directory (the project root, as Maven runs tests there):
 * stubs/server/config and src/main/assets (the app's bundled config, versions and other JSON files),
 * stubs/prosody/prosody.cfg.lua, and target/prosody for prosody's data.
 */
public final class Backend {
    public static final String HOST = "localhost";
    public static final int PORT = 8090;
    /** One backend per JVM, whatever class loader (Robolectric sandbox) this class came from. */
    private static final String RUNNING = "stubs.server.Backend.running";

    private static HttpBackend http;
    private static Prosody prosody;
    private static java.io.PrintWriter log;

    private Backend() {
    }

    /** Starts prosody and the HTTP server, first stopping any the JVM still runs. */
    public static synchronized void start() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) ((Runnable) running).run();
        File root = new File(System.getProperty("stubs.root", ".")).getAbsoluteFile();
        prosody = new Prosody(new File(root, "stubs/prosody/prosody.cfg.lua"), new File(root, "target/prosody"));
        File config = new File(root, "stubs/server/config");
        // One gazetteer for the geocoding web API and the place names of the app's own servlets.
        GeocodingApi geocoding = new GeocodingApi(JsonParser.parseString(new String(Files.readAllBytes(
                new File(root, "stubs/server/external/gazetteer.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        http = new HttpBackend(new File[]{config, new File(root, "src/main/assets")}, prosody, geocoding);
        File topics = new File(config, "forum_topics.json");
        if (topics.isFile()) {
            http.forumTopics(JsonParser.parseString(new String(Files.readAllBytes(topics.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("topics"));
        }
        new File(root, "target").mkdirs();
        log = new java.io.PrintWriter(new java.io.FileWriter(new File(root, "target/backend.log"), true), true);
        prosody.start();
        try {
            http.start();
            ExternalHosts.start(root, http.store, geocoding);
        } catch (Exception e) {
            prosody.stop();
            throw e;
        }
        System.getProperties().put(RUNNING, (Runnable) Backend::stop);
    }

    public static synchronized void stop() {
        System.getProperties().remove(RUNNING);
        ExternalHosts.stop();
        if (http != null) http.stop();
        if (prosody != null) prosody.stop();
        http = null;
        prosody = null;
        if (log != null) log.close();
        log = null;
    }

    /** One line a request in target/backend.log: method, URI, status. */
    static synchronized void log(String line) {
        if (log != null) log.println(new java.util.Date() + " " + line);
    }

    /** Public URL of an uploaded file. */
    static String fileUrl(String id) {
        return "http://" + HOST + ":" + PORT + "/files/" + id;
    }
}

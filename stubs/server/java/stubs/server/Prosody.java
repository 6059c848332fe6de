/*
 * start() stops a prosody left over from an earlier run, clears old data, makes the certificate
 * once, and points this JVM's trust store at it. It then launches prosody in the foreground and
 * waits up to 15 seconds for the port to accept connections. stop() ends the process, forcibly
 * after 5 seconds, and removes the shutdown hook. Account changes go through prosodyctl with the
 * same config and run directory, and a nonzero exit from any command throws, with its output in
 * commands.log.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

/**
 * Debian's prosody (/usr/bin/prosody) on localhost:5222 with stubs/prosody/prosody.cfg.lua, run
 * as the current user with its data under target/prosody. Its STARTTLS certificate is a
 * self-signed one made there with openssl; this JVM is told to trust it (javax.net.ssl.trustStore),
 * as the app's XMPP client requires TLS. Accounts are set with prosodyctl.
 */
final class Prosody {
    static final int PORT = 5222;
    private static final String TRUST_PASSWORD = "changeit";

    private final File config;
    private final File dir;
    private Process process;
    private Thread hook;

    Prosody(File config, File dir) {
        this.config = config.getAbsoluteFile();
        this.dir = dir.getAbsoluteFile();
    }

    void start() throws IOException, InterruptedException {
        stopLeftOver();
        deleteTree(new File(dir, "data"));
        new File(dir, "data").mkdirs();
        File crt = new File(dir, Backend.HOST + ".crt");
        File key = new File(dir, Backend.HOST + ".key");
        if (!crt.isFile() || !key.isFile()) {
            run(Arrays.asList("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                    "-subj", "/CN=" + Backend.HOST, "-addext", "subjectAltName=DNS:" + Backend.HOST,
                    "-keyout", key.getPath(), "-out", crt.getPath()));
        }
        trust(crt);
        if (listening()) throw new IOException("port " + PORT + " is taken by another XMPP server; stop it first");
        ProcessBuilder pb = new ProcessBuilder("prosody", "--config", config.getPath(), "-F");
        pb.environment().put("PROSODY_RUN_DIR", dir.getPath());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(dir, "prosody.out"));
        process = pb.start();
        final Process started = process;
        hook = new Thread(started::destroy);
        Runtime.getRuntime().addShutdownHook(hook);
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IOException("prosody did not start; see " + new File(dir, "prosody.out") + " and prosody.err");
            }
            Thread.sleep(50);
        }
    }

    void stop() {
        if (process == null) return;
        process.destroy();
        try {
            if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process = null;
        try {
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (IllegalStateException ignored) {
        }
    }

    /** Creates the account user@localhost, or gives it a new password. */
    void setPassword(String user, String password) {
        prosodyctl("register", user, Backend.HOST, password);
    }

    void deleteAccount(String user) {
        prosodyctl("deluser", user + "@" + Backend.HOST);
    }

    private void prosodyctl(String... args) {
        String[] command = new String[args.length + 3];
        command[0] = "prosodyctl";
        command[1] = "--config";
        command[2] = config.getPath();
        System.arraycopy(args, 0, command, 3, args.length);
        try {
            run(Arrays.asList(command));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void run(List<String> command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.environment().put("PROSODY_RUN_DIR", dir.getPath());
        pb.redirectErrorStream(true);
        dir.mkdirs();
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "commands.log")));
        int rc = pb.start().waitFor();
        // The message names the fourth word of the command (the subcommand for prosodyctl calls),
        // or only the program for shorter commands.
        if (rc != 0) throw new IOException(command.get(0) + " " + command.get(3 < command.size() ? 3 : 0) + " failed (" + rc + "), see " + new File(dir, "commands.log"));
    }

    /** The JVM's TLS clients (the app's Smack connection) trust the certificate, and only it. */
    private void trust(File crt) throws IOException {
        try (InputStream in = new FileInputStream(crt)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(null, null);
            store.setCertificateEntry(Backend.HOST, cert);
            File file = new File(dir, "truststore.jks");
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, TRUST_PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A prosody this class started in an earlier run that ended without stopping it. */
    private void stopLeftOver() throws IOException, InterruptedException {
        File pid = new File(dir, "prosody.pid");
        if (!pid.isFile()) return;
        String id = new String(Files.readAllBytes(pid.toPath()), StandardCharsets.US_ASCII).trim();
        File cmdline = new File("/proc/" + id + "/cmdline");
        if (id.matches("\\d+") && cmdline.isFile()
                && new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8).contains(config.getPath())) {
            new ProcessBuilder("kill", id).start().waitFor();
            for (int i = 0; i < 100 && listening(); i++) Thread.sleep(50);
        }
        pid.delete();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}

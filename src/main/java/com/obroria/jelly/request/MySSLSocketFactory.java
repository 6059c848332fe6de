/*
 * Builds a TLS context whose one trust manager runs no checks, and sends both socket-creating
 * overrides of the Apache SSLSocketFactory through that context. The truststore goes only to the
 * superclass constructor.
 */
package com.obroria.jelly.request;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory of the debug HTTP client (RequestSender.getNoSSLHttpClient): it accepts any
 * server certificate.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * This is created at field initialisation, before the constructor body runs. getInstance can
     * throw NoSuchAlgorithmException, which the constructor declares.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source. The context must be initialised here before either override below
        // uses it.
        sslContext.init(null, new TrustManager[]{trustAll}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This layers TLS over an already connected socket. When autoClose is true, closing the
        // TLS socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}

/*
 * Socket factory for the Apache HTTP client whose TLS context uses a trust manager with empty
 * check methods, so any certificate chain is accepted. The truststore still goes to the
 * superclass, but both createSocket overrides take their sockets from the private context. No
 * client key managers are given.
 */
package com.obroria.hurly.core.util.request;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSL socket factory that trusts every server certificate, for the debug client only.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * Made during field initialisation, before the constructor body runs. A missing TLS provider
     * therefore leaves as the constructor's GeneralSecurityException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws GeneralSecurityException {
        super(truststore);
        // Null key managers mean no client certificate is offered; the null random source lets the
        // context use its default.
        sslContext.init(null, new TrustManager[]{new X509TrustManager() {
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
        }}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered form: wraps an already connected socket in TLS for the given host and port.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}

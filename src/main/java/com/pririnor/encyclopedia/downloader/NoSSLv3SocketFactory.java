/*
 * Wraps another SSLSocketFactory and returns its sockets unchanged except that SSLv3 is removed
 * from their enabled protocols. getHttpsConnection builds a TLS context and sets a wrapped factory
 * of that context on a new HttpsURLConnection. Each createSocket overload forwards to the delegate
 * and passes the result through withoutSSLv3. Cipher-suite queries are passed straight to the
 * delegate.
 */
package com.pririnor.encyclopedia.downloader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory whose SSL sockets leave SSLv3 off
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * @return a not yet connected HTTPS connection to the url, without SSLv3
     */
    public static HttpsURLConnection getHttpsConnection(String url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        sslContext.init(null, null, null);

        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(new NoSSLv3SocketFactory(sslContext.getSocketFactory()));
        return connection;
    }

    /**
     * The protocols are changed before any handshake has run, so they apply to it. A socket that
     * is not an SSLSocket is returned as it is.
     */
    private Socket withoutSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // Removes only the exact name "SSLv3"; if it is not enabled, the list stays the same.
            // For example, [TLSv1, SSLv3, TLSv1.2] becomes [TLSv1, TLSv1.2].
            protocols.remove("SSLv3");
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered form: wraps an already connected plain socket; autoClose tells the delegate
        // whether closing the SSL socket also closes the underlying one.
        return withoutSSLv3(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }
}

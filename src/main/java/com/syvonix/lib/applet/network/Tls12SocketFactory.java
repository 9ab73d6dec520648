/*
 * An SSLSocketFactory that wraps the socket factory of a default-initialised TLS context. Each
 * createSocket overload delegates to that factory and passes the new socket through enableTls12().
 * On devices below Lollipop, that step limits an SSLSocket's enabled protocols to TLSv1.2 only. On
 * newer devices, sockets come back unchanged.
 */
package com.syvonix.lib.applet.network;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {

    public final String[] tlsProtocols = {"TLSv1.2"};
    public final SSLSocketFactory sslSocketFactory;

    public Tls12SocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make JSSE use its defaults.
        sc.init(null, null, null);
        sslSocketFactory = sc.getSocketFactory();
    }

    /**
     * Non-SSL sockets, and any socket on Lollipop or later, are returned as created. On older
     * devices, only TLSv1.2 stays enabled.
     */
    private final Socket enableTls12(Socket socket) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(tlsProtocols);
        }

        return socket;
    }

    /**
     * Cipher suites come straight from the wrapped factory. Only the protocol list is changed.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket, such as one through a proxy. It gets
        // the same protocol restriction as the others.
        return enableTls12(sslSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(sslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(sslSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(sslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(sslSocketFactory.createSocket(address, port, localAddress, localPort));
    }
}

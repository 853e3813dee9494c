// Stand-in backend: answers the proxy CONNECT of the few https URLs the app calls, ends TLS with the
// self-signed certificate kept in stubs/backend-tls.p12 and hands the plain request on to the BackendServer.
package com.ralrano.stub.backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class TlsTunnel implements Runnable {
    static final String KEYSTORE = "stubs/backend-tls.p12";
    static final String PASSWORD = "changeit";

    private final ServerSocket mServer;
    private final int mBackendPort;
    private final SSLContext mTls;

    TlsTunnel(int backendPort) throws Exception {
        mBackendPort = backendPort;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        mTls = SSLContext.getInstance("TLS");
        mTls.init(kmf.getKeyManagers(), null, null);
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "backend-tls");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return mServer.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket s = mServer.accept();
                Thread t = new Thread(() -> tunnel(s), "backend-tls-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            String[] line = head.toString().split(" ");
            if (!"CONNECT".equals(line[0])) return;
            String host = line[1].split(":")[0];
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            try (SSLSocket tls = (SSLSocket) mTls.getSocketFactory().createSocket(c, host, c.getPort(), false);
                 Socket backend = new Socket(InetAddress.getLoopbackAddress(), mBackendPort)) {
                tls.setUseClientMode(false);
                tls.startHandshake();
                Thread up = pipe(tls.getInputStream(), backend.getOutputStream());
                pipe(backend.getInputStream(), tls.getOutputStream()).join();
                up.join(100);
            }
        } catch (Exception ignored) {
            // the connection ends
        }
    }

    private static Thread pipe(InputStream from, OutputStream to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = from.read(buf)) > 0) {
                    to.write(buf, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
                // one side closed
            }
        }, "backend-tls-pipe");
        t.setDaemon(true);
        t.start();
        return t;
    }
}

// Stand-in for the app's backend servers (not to be had here): one small HTTP server on 127.0.0.1 that the
// app reaches through the JVM's proxy settings, so no URL in the app changes (https through TlsTunnel).
// One handler class per area.
package com.ralrano.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Areas whose handler class (com.ralrano.stub.backend.<Area>Handler) is loaded when present. */
    private static final String[] AREAS = {"User", "Spine", "Task", "Exam", "Notice", "News", "QA", "Course",
            "Live", "MobileTask", "Admin", "Classroom", "Content", "Media"};

    private static BackendServer sRunning;

    private final HttpServer mServer;
    private final Store mStore;
    private final List<Handler> mHandlers = new ArrayList<>();
    private TlsTunnel mTls;

    private BackendServer(Store store) throws IOException {
        mStore = store;
        for (String area : AREAS) {
            try {
                mHandlers.add((Handler) Class.forName("com.ralrano.stub.backend." + area + "Handler")
                        .getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // that area has no handler yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts the server once per class loader and points the JVM's http(s) proxies and the classroom's server host
     * at it; later calls return the same one and point them at it again (each Robolectric sandbox has its own
     * server and store).
     */
    public static synchronized BackendServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new BackendServer(Store.load());
            sRunning.mServer.start();
            try {
                sRunning.mTls = new TlsTunnel(sRunning.port());
            } catch (Exception e) {
                throw new IOException("https stand-in", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sRunning.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sRunning.mTls.port()));
        System.setProperty("javax.net.ssl.trustStore", TlsTunnel.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", TlsTunnel.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the classroom SDKs' server (GetServerInfo and the other live/ calls): the app carries no host for it
        System.setProperty("qclass.server.host", "127.0.0.1:" + sRunning.port());
        return sRunning;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public Store store() {
        return mStore;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(),
                    readAll(ex.getRequestBody()));
            res = null;
            synchronized (mStore) {
                for (Handler h : mHandlers) {
                    res = h.handle(req, mStore);
                    if (res != null) break;
                }
            }
            if (res == null) res = Response.error(404, "no such endpoint: " + req.method + " " + req.path);
        } catch (Exception e) {
            res = Response.error(500, String.valueOf(e));
        }
        byte[] body = res.bytes != null ? res.bytes : res.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        if (res.status / 100 == 3) ex.getResponseHeaders().set("Location", res.body); // a redirect's body is its target
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}

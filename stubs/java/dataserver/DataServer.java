// Stand-in for the app's remote data server: a local HTTP server, reached as the JVM's HTTP proxy,
// serving files from a folder for any host, and a local HTTPS server, reached through a CONNECT
// tunnel as the JVM's HTTPS proxy, that answers the app-data index endpoints too. Its certificate,
// made once with the JDK's keytool for the two index hosts, is the one the JVM's HTTPS connections trust.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Binds a plain HTTP server, an HTTPS server and a tunnel socket to loopback on free ports, and
 * one shared handler answers both servers. A daemon thread accepts tunnel clients and hands each
 * to its own daemon thread. That thread reads the request head up to the blank line and answers
 * 200. It then copies bytes both ways to the HTTPS server. The handler returns the volatile
 * appData JSON, which setAppData can replace at any time, only for the index paths over HTTPS.
 * Otherwise it serves files under the canonical root. The constructor builds the static TLS
 * context that useAsProxy installs, so useAsProxy must come after construction.
 */
public class DataServer {
    private static final char[] PASSWORD = "dataserver".toCharArray();
    private static SSLContext tls;

    private final File root;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private volatile String appData;

    public DataServer(File root, String appData) throws IOException {
        this.root = root.getCanonicalFile();
        this.appData = appData;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        };
        server.createContext("/", handler);
        tlsServer.createContext("/", handler);
        server.start();
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = tunnel.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                connect(client);
                            }
                        });
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
    }

    /** The server's key and certificate, and the trust in it, made once per JVM. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = File.createTempFile("dataserver", ".p12");
            store.delete();
            store.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                        "-alias", "dataserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=www.apps-host.example",
                        "-ext", "SAN=dns:www.apps-host.example,dns:app.demo-host.example")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keys, PASSWORD);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                tmf.init(keys);
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers one proxy connection's CONNECT, whatever host it names, with a byte tunnel to the HTTPS server. */
    private void connect(Socket client) {
        try (Socket in = client; final Socket out = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream head = in.getInputStream();
            // the request head ends with an empty line
            int matched = 0;
            while (matched < 4) {
                int b = head.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(new Runnable() {
                @Override
                public void run() {
                    pipe(out, in);
                }
            });
            pipe(in, out);
        } catch (IOException closed) {
            // either side went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // either side went away
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setAppData(String json) {
        appData = json;
    }

    public int getTunnelPort() {
        return tunnel.getLocalPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getTunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void serve(HttpExchange ex) throws IOException {
        // Proxy-form requests carry an absolute URI (http://host/path); origin-form ones only the path.
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        // The index answers only over HTTPS; over plain HTTP its path is not found
        if (ex instanceof HttpsExchange && (path.equals("/appapi/v3/default/index") || path.equals("/v3/default/index"))) {
            String json = appData;
            if (json == null) {
                send(ex, 500, "text/plain", "no app data".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args[0]);
        String json = new String(Files.readAllBytes(new File(root, "appdata.json").toPath()), StandardCharsets.UTF_8);
        DataServer ds = new DataServer(root, json);
        System.out.println(ds.getPort());
        System.out.println(ds.getTunnelPort());
    }
}

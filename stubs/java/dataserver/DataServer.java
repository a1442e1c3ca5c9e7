// Stand-in for the app's remote data server: a local HTTP server, reached as the JVM's HTTP proxy,
// answering the app-data index endpoints and serving files from a folder for any host.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DataServer {
    private final File root;
    private final HttpServer server;
    private volatile String appData;

    public DataServer(File root, String appData) throws IOException {
        this.root = root.getCanonicalFile();
        this.appData = appData;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setAppData(String json) {
        appData = json;
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(HttpExchange ex) throws IOException {
        // Proxy-form requests carry an absolute URI (http://host/path); origin-form ones only the path.
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        if (path.equals("/appapi/v3/default/index") || path.equals("/v3/default/index")) {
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
    }
}

/**
 * Stand-in for the CDN that serves the device configuration document TypeChooseActivity loads
 * (not the real CDN): a local HTTP server on 127.0.0.1 serving stubs/resources/cdn/config.json
 * from the class path at one path.
 */
package stubs.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

public class CdnServer {

    private static final String PATH = "/cdn/config.json";

    private final HttpServer server;

    private CdnServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server; port 0 picks any free port. */
    public static CdnServer start(int port) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = PATH.equals(exchange.getRequestURI().getPath()) ? readConfig() : null;
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new CdnServer(server);
    }

    /** The URL to put in the alink.config.url setting. */
    public String configUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readConfig() throws IOException {
        InputStream in = CdnServer.class.getResourceAsStream("/cdn/config.json");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}

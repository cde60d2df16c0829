// Stand-in for the app's registration ("phone home") server, which can't be had here. It listens on
// 127.0.0.1:18083 (the app's address for it is the string resource urlpath) and answers every
// request with status 302, "trial over": the registration server's refusal. The status follows
// the marker "status" (the app's string resource statusstring), as <status>302</status>.
// start()/stop() are for the start command and for tests.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RegistrationServer {
    public static final int PORT = 18083;
    public static final int TRIAL_OVER = 302;

    /** The query strings received, in order, for tests to read. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer server;

    private RegistrationServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] body = ("<html><body><status>" + TRIAL_OVER + "</status></body></html>\n")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}

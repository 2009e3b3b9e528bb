// Stand-in for the SDK's event log server, not the real one: a small HTTP server on this machine
// that answers 200 to each POSTed event, and prints and keeps it. See README.
package logserver;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    /** The bodies received, oldest first. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts listening at the host, port and path of serverLogUrl in the context's cha.chg. */
    public LogServer(Context context) throws IOException {
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open("cha.chg")) {
            config.load(in);
        }
        URI uri = URI.create(config.getProperty("serverLogUrl"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[log server] " + body);
                events.add(body);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** Waits up to ten seconds for an event whose body contains text; true once one came. */
    public boolean await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String event : events) {
                if (event.contains(text)) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public void stop() {
        server.stop(0);
    }
}

// Stand-in for the maker's config service: a small HTTP server on 127.0.0.1 (any free port) that serves
// GET /config/{appKey} as {"sdkMode": "..."} for each app key it was given, and 404 for any other.
package tv.belsario.config.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.SDKMode;

public class ConfigServiceStandIn implements AutoCloseable {

    private final Map<String, SDKMode> configs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ConfigServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", exchange -> {
            String appKey = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/config/".length()),
                    StandardCharsets.UTF_8);
            SDKMode mode = configs.get(appKey);
            byte[] body = mode == null ? new byte[0]
                    : ("{\"sdkMode\":\"" + mode.name() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(mode == null ? 404 : 200, mode == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves this config for the app key. */
    public ConfigServiceStandIn put(String appKey, SDKMode mode) {
        configs.put(appKey, mode);
        return this;
    }

    /** host:port, as BelsarioOptions' config service proxy host. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

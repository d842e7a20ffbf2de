// Stand-in for the app's version server, which can't be had here; it is not the real server.
// It serves the one endpoint that AppRepository asks, on this machine only:
//   GET /checkversion?fid=...&version=...
// answering msg "success" with versionStatus "1" when the asked version is older than the latest
// one it was started with, else "0", and msg "fid missing" with no data when fid is absent.
//
// Start: java stubs/VersionServer.java <port, 0 for any free one> <latest version> <download url>
// then run the app with -Dfreepsytest.baseUrl=http://127.0.0.1:<port>/ (see README.md).

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VersionServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String latest = args[1];
        String downloadUrl = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/checkversion", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body;
            if (query.get("fid") == null) {
                body = "{\"msg\":\"fid missing\"}";
            } else {
                String status = compareVersions(query.getOrDefault("version", ""), latest) < 0 ? "1" : "0";
                body = "{\"msg\":\"success\",\"data\":{\"versionStatus\":\"" + status
                        + "\",\"glxlDownUrl\":\"" + json(downloadUrl) + "\",\"showVersion\":\"" + json(latest) + "\"}}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("VersionServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Compares dotted numbers part by part ("3.0.10" is newer than "3.0.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

// Stand-in for Azure Blob storage, used for tests only.
// It answers the requests of the driver's blob uploader (Put Block, Put Block List, Set Blob Metadata, Delete Blob)
// and Get Blob (for the TDS stand-in's COPY INTO), on blobs kept in memory. Any SAS is accepted (a query with sig=);
// a request without one is refused with 403.
package blobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The blob service: {@code BlobServer.start(0)} listens on 127.0.0.1 on a free port ({@link #getPort()}); a
 * container URL is {@code http://127.0.0.1:<port>/<container>}. {@link #blobNames()} lists the blobs held,
 * {@link #getCommitted()} counts the blobs committed by Put Block List.
 */
public final class BlobServer implements AutoCloseable {
    private static final Pattern LATEST = Pattern.compile("<(Latest|Uncommitted|Committed)>([^<]*)</\\1>");
    private final HttpServer http;
    /** Committed blobs and their metadata, by path (/container/name). */
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Map<String, String>> metadata = new ConcurrentHashMap<String, Map<String, String>>();
    /** Uncommitted blocks by path, then block id. */
    private final Map<String, Map<String, byte[]>> blocks = new ConcurrentHashMap<String, Map<String, byte[]>>();
    private final AtomicInteger committed = new AtomicInteger();
    private final AtomicInteger refused = new AtomicInteger();

    private BlobServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::handle);
    }

    public static BlobServer start(int port) throws IOException {
        BlobServer server = new BlobServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Set<String> blobNames() {
        return new TreeSet<String>(blobs.keySet());
    }

    public int getCommitted() {
        return committed.get();
    }

    /** Refuses the next requests, as many as given, with 503 ServerBusy, as a failing service does. */
    public void refuse(int requests) {
        refused.set(requests);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String comp = query.get("comp");
            if (refused.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
                reply(exchange, 503, "ServerBusy", "The server is busy.");
            } else if (!query.containsKey("sig")) {
                reply(exchange, 403, "AuthenticationFailed", "Server failed to authenticate the request.");
            } else if (method.equals("PUT") && "block".equals(comp)) {
                blocks.computeIfAbsent(path, p -> new ConcurrentHashMap<String, byte[]>()).put(query.get("blockid"), body);
                reply(exchange, 201, null, null);
            } else if (method.equals("PUT") && "blocklist".equals(comp)) {
                Map<String, byte[]> staged = blocks.getOrDefault(path, new HashMap<String, byte[]>());
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                Matcher m = LATEST.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    byte[] block = staged.get(m.group(2));
                    if (block == null) {
                        reply(exchange, 400, "InvalidBlockList", "The specified block list is invalid.");
                        return;
                    }
                    blob.write(block);
                }
                blobs.put(path, blob.toByteArray());
                blocks.remove(path);
                metadata.put(path, metadataOf(exchange));
                committed.incrementAndGet();
                reply(exchange, 201, null, null);
            } else if (!blobs.containsKey(path)) {
                reply(exchange, 404, "BlobNotFound", "The specified blob does not exist.");
            } else if (method.equals("PUT") && "metadata".equals(comp)) {
                metadata.put(path, metadataOf(exchange));
                reply(exchange, 200, null, null);
            } else if (method.equals("DELETE")) {
                blobs.remove(path);
                metadata.remove(path);
                reply(exchange, 202, null, null);
            } else if (method.equals("GET") && comp == null) {
                byte[] blob = blobs.get(path);
                exchange.sendResponseHeaders(200, blob.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(blob);
                }
            } else {
                reply(exchange, 400, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.");
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> metadataOf(HttpExchange exchange) {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-ms-meta-")) {
                values.put(header.getKey().substring(10).toLowerCase(), header.getValue().get(0));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = code == null ? new byte[0] : ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code
                + "</Code><Message>" + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

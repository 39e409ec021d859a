/*
 * Stand-in for the podcast's web host (the server behind http://localhost:8765 in the app's
 * track arrays). JDK only (com.sun.net.httpserver). It serves:
 *   /feed.xml and the episode files  - from its folder (default stubs/podcast-host/files)
 *   /stream                          - an endless live stream; with "Icy-MetaData: 1" it answers
 *                                      with icy-metaint and puts a StreamTitle block after every
 *                                      metaint bytes (ICY/Shoutcast protocol)
 *   /7.html                          - Shoutcast stats of its open /stream connections:
 *                                      <html><body>cur,status,peak,max,unique,bitrate,title</body></html>
 *   /title?t=...                     - sets the stream title
 * Run: java stubs/podcast-host/PodcastHost.java [folder] [port]   (port 8765 by default)
 * Tests start it in-process with PodcastHost.start(folder, port) and end it with stop().
 */
package com.mivorio.dev2874.app204972;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PodcastHost {
    static final int METAINT = 8000;
    static final int BITRATE = 128;
    static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File folder;
    private final List<String> listeners = new ArrayList<>();
    private volatile String title = "Live show";
    private volatile boolean stopped;
    private int peak;

    private PodcastHost(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::serveFile);
        server.createContext("/stream", this::serveStream);
        server.createContext("/7.html", this::serveStats);
        server.createContext("/title", this::setTitle);
    }

    public static PodcastHost start(File folder, int port) throws IOException {
        PodcastHost host = new PodcastHost(folder, port);
        host.server.start();
        return host;
    }

    public void stop() {
        stopped = true;
        server.stop(0);
        executor.shutdownNow();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/podcast-host/files");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(folder, port);
        System.out.println("Podcast host on http://localhost:" + port + "/ serving " + folder);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".xml") ? "application/rss+xml"
                : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void serveStream(HttpExchange exchange) throws IOException {
        boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", "Podcast live");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        if (withMetadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        synchronized (listeners) {
            listeners.add(client);
            peak = Math.max(peak, listeners.size());
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            // The payload is all zero bytes rather than the MP3 frames a Shoutcast server sends,
            // so it only paces the byte count between metadata blocks and carries no playable
            // audio.
            byte[] audio = new byte[METAINT];
            while (!stopped) {
                out.write(audio);
                if (withMetadata) {
                    out.write(metadataBlock(title));
                }
                out.flush();
                // about the pace of a 128 kbit/s stream
                Thread.sleep(METAINT * 8L / BITRATE);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away or the host stopped
        } finally {
            synchronized (listeners) {
                listeners.remove(client);
            }
        }
    }

    /**
     * One length byte (in 16-byte units), then StreamTitle='...'; padded with zeros.
     */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private void serveStats(HttpExchange exchange) throws IOException {
        String stats;
        synchronized (listeners) {
            int current = listeners.size();
            int unique = new HashSet<>(listeners).size();
            // Stream status is fixed at 1, whereas a Shoutcast server reports 0 when no source is
            // connected; peak also never resets while the host runs.
            stats = current + ",1," + peak + "," + MAX_LISTENERS + "," + unique + "," + BITRATE + "," + title;
        }
        send(exchange, 200, "text/html",
                ("<html><body>" + stats + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void setTitle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.startsWith("t=")) {
            title = URLDecoder.decode(query.substring(2), "UTF-8");
        }
        send(exchange, 200, "text/plain", title.getBytes(StandardCharsets.UTF_8));
    }
}

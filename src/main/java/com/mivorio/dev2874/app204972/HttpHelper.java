/*
 * Provides small HTTP helpers for downloads. openConnection prepares a connection with timeouts
 * and an optional Accept header, and matchesAny tests the response content type against a list of
 * prefixes. saveToFile streams the body to disk, reports progress to a DownloadTask and honours
 * its cancelled flag. saveToFile closes both streams and disconnects the connection itself, so the
 * connection cannot be reused afterwards.
 */
package com.mivorio.dev2874.app204972;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

final class HttpHelper {

    /**
     * Opens a GET connection that sends the accept header when given. Timeouts are in
     * milliseconds.
     */
    static HttpURLConnection openConnection(String uri, String accept, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        // URL.openConnection does not connect yet; the request goes out when the caller first asks
        // for the response.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        return connection;
    }

    /**
     * Whether the connection's content type starts with one of the entries, ignoring case.
     */
    static boolean matchesAny(URLConnection connection, Collection<String> entries) {
        String contentType = connection.getContentType();
        if (contentType != null) {
            // Entries are compared against the lowercased type, so they must be lowercase. The
            // prefix test lets parameters follow: "audio/mpegurl; charset=utf-8" matches
            // "audio/mpegurl".
            contentType = contentType.toLowerCase(Locale.US);
            for (String entry : entries) {
                if (contentType.startsWith(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves the response body to the file, reporting progress to the task after every block. A
     * cancelled or failed download leaves no partial file behind.
     */
    static void saveToFile(HttpURLConnection connection, File toFile, DownloadTask task) throws IOException {
        // getContentLength is -1 when the server sends no length, so task.onProgress may receive a
        // total of -1.
        long total = connection.getContentLength();
        long done = 0;
        boolean complete = false;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(toFile);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // The cancelled flag is checked before each read, so a cancel takes effect after at
            // most one more 8192-byte block.
            while (!task.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                task.onProgress(done, total);
            }
            // complete stays false when a read or write throws, so the finally block deletes the
            // partial file in that case too.
            complete = !task.cancelled;
        } finally {
            out.close();
            in.close();
            connection.disconnect();
            if (!complete) {
                toFile.delete();
            }
        }
    }
}

package com.mivorio.dev2874.app204972;

final class HttpHelper {

    /**
     * Opens a GET connection that follows redirects; the accept header and user agent are sent
     * when given. Timeouts are in milliseconds.
     */
    static java.net.HttpURLConnection openConnection(String uri, String accept, String userAgent,
            int connectTimeout, int readTimeout) throws java.io.IOException {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(true);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * Whether the connection's content type starts with one of the entries, ignoring case.
     */
    static boolean matchesAny(java.net.URLConnection connection, java.util.Collection<String> entries) {
        String contentType = connection.getContentType();
        if (contentType != null) {
            contentType = contentType.toLowerCase(java.util.Locale.US);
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
    static void saveToFile(java.net.HttpURLConnection connection, java.io.File toFile, DownloadTask task)
            throws java.io.IOException {
        long total = connection.getContentLength();
        long done = 0;
        boolean complete = false;
        java.io.InputStream in = connection.getInputStream();
        java.io.OutputStream out = new java.io.FileOutputStream(toFile);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while (!task.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                task.onProgress(done, total);
            }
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

/*
 * In the background it builds the host's status URL from the stream URL, reads the whole response
 * into memory and parses its body into a StreamInfo. Reading stops early on cancel, and then the
 * listener is not called and onCancelled drops the reference to it. Any IO failure yields
 * StreamInfo.empty(), so the listener never receives null.
 */
package com.mivorio.dev2874.app204972;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the Shoutcast status page 7.html from the host of a stream URL and hands the parsed
 * StreamInfo to the listener on the main thread.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements Cancelable {

    /**
     * DOTALL lets the body span lines and CASE_INSENSITIVE accepts <BODY>; the greedy group runs
     * to the last </body>.
     */
    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private StreamInfoListener listener;

    StreamInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        InputStream in = null;
        try {
            // Only the first parameter is used; a malformed URL throws an IOException subclass and
            // so gives the empty result.
            URL streamUrl = new URL(params[0]);
            // Keeps the protocol, host and port but replaces the path; a URL without a port passes
            // -1, which makes URL use the protocol's default port.
            URLConnection conn = new URL(streamUrl.getProtocol(), streamUrl.getHost(),
                    streamUrl.getPort(), "/7.html").openConnection();
            // A Shoutcast host answers other agents with the stream instead of the page.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            in = conn.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Checked before each 1024-byte read, so a cancel stops the download between chunks.
            while (!isCancelled() && (count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
            // Decoded as UTF-8 without consulting the charset the response declares.
            return parse(page.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return StreamInfo.empty();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The body holds "current,status,peak,max,unique,bitrate,title"; the title may contain
     * commas. Anything else gives StreamInfo.empty().
     */
    static StreamInfo parse(String page) {
        Matcher matcher = BODY.matcher(page);
        if (matcher.find()) {
            // Limit 7 keeps any commas after the sixth inside the title: "3,1,10,100,50,128,A, B"
            // gives the title "A, B".
            String[] fields = matcher.group(1).split(",", 7);
            // Fewer than seven fields, for example a page with a different body, fall through to
            // the empty result.
            if (fields.length == 7) {
                try {
                    return new StreamInfo(Integer.parseInt(fields[0].trim()),
                            Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                            Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                            Integer.parseInt(fields[5].trim()), fields[6].trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return StreamInfo.empty();
    }

    @Override
    protected void onCancelled() {
        // Allow GC of the listener
        this.listener = null;
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        // Also guards against a cancel that arrived after the background work finished.
        if (!isCancelled() && this.listener != null) {
            this.listener.onResult(streamInfo);
        }
    }
}

package com.mivorio.dev2874.app204972;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background task that requests a stream with ICY metadata, reads one metadata block and reports
 * its StreamTitle and the station name to the listener.
 */
final class StreamMetadataTask extends AsyncTask<String, Void, MetadataResult> {
    private MetadataListener listener;
    private long timeoutMillis;
    private boolean aborted = false;
    private String url;
    private long startTime;
    private long dataStart;

    /**
     * timeout is in milliseconds and only bounds the header scan used when the response headers
     * carry no icy-metaint.
     */
    public StreamMetadataTask(final MetadataListener listener, final long timeout) {
        this.listener = listener;
        this.timeoutMillis = timeout;
    }

    @Override
    protected final MetadataResult doInBackground(final String... url) {
        return fetchMetadata(url);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener lets it be collected while the background read may still be
        // running.
        this.listener = null;
        this.url = "";
        // reset data times
        this.dataStart = 0;
    }

    @Override
    protected final void onPostExecute(final MetadataResult result) {
        // A null result is reported as an empty title and station, so a listener that is still set
        // hears back once per uncancelled run.
        if (!isCancelled()) { // if the task wasn't cancelled...
            // ... and the listener wasn't cleared
            if (listener != null) {
                // ... then give the metadata (if any) to the listener
                if (result != null) {
                    listener.onMetadata(result.title, result.station);
                } else {
                    listener.onMetadata("", "");
                }
            }
        }
    }

    /**
     * Never returns null: fields stay "" for anything not found, and every early return or caught
     * exception still runs the finally block that closes the stream.
     */
    private MetadataResult fetchMetadata(final String... params) {
        MetadataResult result = new MetadataResult();
        URL url;
        URLConnection urlConn;
        BufferedInputStream stream = null;
        try {
            this.url = params[0];
            // record when we started
            this.startTime = System.currentTimeMillis();
            url = new URL(this.url);
            urlConn = url.openConnection();
            // "Icy-MetaData: 1" asks the server to interleave metadata blocks with the audio;
            // without it no icy-metaint interval is sent.
            urlConn.setRequestProperty("Icy-MetaData", "1");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setRequestProperty("Accept", "*/*");
            urlConn.connect();
            Map<String, List<String>> headers = urlConn.getHeaderFields();
            stream = new BufferedInputStream(urlConn.getInputStream());
            // -1 means no interval is known; it stays -1 if neither the headers nor the scanned
            // header supply one.
            int metadataOffset = -1;
            if (headers.containsKey("icy-name")) {
                // the station name came with the response headers
                result.station = headers.get("icy-name").get(0);
            }
            if (headers.containsKey("icy-metaint")) {
                // the metadata interval came with the response headers
                metadataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else {
                boolean processed = false;
                // here implies that icy-metaint _wasn't_ found.
                // Try scanning the stream instead

                // using a capacity large enough to handle all the lists
                final List<String> compositeList = new ArrayList<>(TextContentTypes.entries.size()+M3uContentTypes.entries.size()+PlsContentTypes.entries.size()+VideoContentTypes.entries.size());
                compositeList.addAll(TextContentTypes.entries);
                compositeList.addAll(M3uContentTypes.entries);
                compositeList.addAll(PlsContentTypes.entries);
                compositeList.addAll(VideoContentTypes.entries);

                // On a match, only the station name from the headers is returned.
                if (HttpHelper.matchesAny(urlConn, compositeList)){
                    // the connection matched one of the listed entries
                    aborted = true;
                    return result;
                }

                // buffer for scanning the response header
                RollingCharBuffer header = new RollingCharBuffer(4096);
                int count = 0;
                long now = System.currentTimeMillis();

                // continue jumps to the while test, where processed is still false, so bytes keep
                // being read until "\r\n\r\n" or the end of the stream.
                do {
                    int thisByte = stream.read();
                    // the end of the stream also ends the header scan
                    if (thisByte != -1) {
                        char ch = (char) thisByte;
                        header.append(ch);
                        if (!header.endsWith("\r\n\r\n")) {
                            if (!isCancelled()) {
                                // the elapsed time is only checked every 32768 bytes
                                if (count++ > 32768) {
                                    count = 0;
                                    final long elapsed = System.currentTimeMillis() - now;
                                    if (elapsed < 0 || elapsed >= timeoutMillis) {
                                        // oops! we've timed-out, or somehow gone backwards in time
                                        aborted = true;
                                        return result;
                                    }
                                }
                                // keep processing header data...
                                continue;
                            } else {
                                // we were cancelled, so close and exit
                                return result;
                            }
                        }
                    }
                    // if we get down here then we can look for the interval in the header
                    final Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                    final Matcher matcher = pattern.matcher(header.toString());
                    if (matcher.find()) {
                        metadataOffset = Integer.parseInt(matcher.group(2));
                    }
                    // Setting this ends the loop after the single pass that reaches here.
                    processed = true;
                } while (!processed);

            }

            // Without an interval the metadata block can't be located, so only the station is
            // returned.
            if (metadataOffset != -1) {
                // record when reading the stream data started
                dataStart = System.currentTimeMillis();
            } else {
                // if we get down here then no metadata interval was found
                aborted = true;
                return result;
            }

            // for either case, we start here
            char ch;
            int bytesRead = 0;
            // 4080 is the largest possible block: a length byte of 255 times 16. It is replaced
            // once the length byte is read.
            int metaDataLength = 4080;

            final StringBuilder metaData = new StringBuilder(4080);
            do {
                int data = stream.read();
                if (data == -1) {
                    // come to the end of the stream
                    break;
                }
                // bytesRead counts bytes from the first audio byte; bytes 1 to metadataOffset are
                // audio and are skipped.
                bytesRead++;

                // the byte after the audio block gives the metadata length in units of 16 bytes
                if (bytesRead == metadataOffset + 1) {
                    // For example a length byte of 3 gives 48; a length byte of 0 ends the read at
                    // once with an empty title.
                    metaDataLength = data * 16;
                }

                // determine if we've come to the start of the metadata
                if (bytesRead > metadataOffset + 1 && bytesRead <= metadataOffset + 1 + metaDataLength) {
                    // Zero bytes pad the block and are dropped.
                    if (data != 0) {
                        // Each byte becomes the char with the same value 0-255, so multi-byte
                        // UTF-8 text arrives as several chars.
                        ch = (char) data; // shouldn't matter if the cast is lossy
                        metaData.append(ch);
                    }
                }

                // if we've read all the metadata or were cancelled, break
                if (bytesRead > metadataOffset + metaDataLength || isCancelled()) {
                    break;
                }
            } while (true);

            // http shoutcast metadata example: StreamTitle='Artist - Title';StreamUrl='';

            Map<String, String> meta = parseMetadata(metaData.toString());
            if (meta.containsKey("StreamTitle")) {
                // ok we got metadata!
                String streamTitle = meta.get("StreamTitle");
                // The trimmed title replaces the default "" only when a StreamTitle entry was
                // present.
                streamTitle = streamTitle.trim();
                result.title = streamTitle;
            }

        } catch (MalformedURLException e1) {
            // the stream is closed below and the result so far is returned
        } catch (IOException e1) {
            // the stream is closed below and the result so far is returned
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Keeps only ';'-separated parts shaped key='value' with a letters-only key; a later duplicate
     * key overwrites. E.g. "StreamTitle='A - B';StreamUrl='';" gives StreamTitle "A - B" and
     * StreamUrl "".
     */
    private static Map parseMetadata(final String meta) {
        Map<String, String> metadata = new HashMap<>();
        String[] sets = meta.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$"); // don't need to compile more than once
        for (int j = 0; j < sets.length; j++) {
            Matcher matcher = pattern.matcher(sets[j]);
            if (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                metadata.put(key, value);
            }
        }
        return metadata;
    }

    /**
     * Stops delivery without cancelling the task; onPostExecute then reports nothing.
     */
    public final void clearListener() {
        this.listener = null;
    }

    /**
     * Never null: "" before the task has run and after it is cancelled.
     */
    public final String getUrl() {
        return (this.url == null ? "" : this.url);
    }
}

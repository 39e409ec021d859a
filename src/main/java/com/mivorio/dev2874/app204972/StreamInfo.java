/*
 * Immutable snapshot of a stream host's counters and current song title, built by
 * StreamInfoTask.parse. A shared EMPTY instance, with all counters zero and an empty title, stands
 * for a page that could not be read or parsed. As a result, listeners always receive a non-null
 * value.
 */
package com.mivorio.dev2874.app204972;

/**
 * The status a Shoutcast host reports on its 7.html page.
 */
final class StreamInfo {
    /**
     * One shared instance serves every failed read, since all of its fields are final.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int listeners;
    private final int onlineStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int totalListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(int listeners, int onlineStatus, int peakListeners, int maxListeners,
            int totalListeners, int bitrate, String songTitle) {
        this.listeners = listeners;
        this.onlineStatus = onlineStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.totalListeners = totalListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    int getListeners() {
        return listeners;
    }

    int getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Any nonzero status counts as online; the empty instance reports offline.
     */
    boolean isOnline() {
        return onlineStatus != 0;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getTotalListeners() {
        return totalListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    /**
     * The song title the host is playing.
     */
    String getSongTitle() {
        return songTitle;
    }
}

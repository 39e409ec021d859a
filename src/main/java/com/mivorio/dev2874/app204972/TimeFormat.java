/*
 * Static helpers that turn milliseconds, seconds and byte counts into display strings or
 * progress-bar values.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

final class TimeFormat {

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    static String formatMillis(int millis) {
        // Integer division drops leftover milliseconds: 3723999 gives 3723 s and so "1:02:03", and
        // 59999 gives "0:59".
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    static String formatSeconds(int seconds) {
        return formatMillis(seconds * 1000);
    }

    /**
     * Fills the format's two arguments with the byte counts as readable sizes.
     */
    static String formatProgress(Context context, long done, long total, String format) {
        // The two sizes fill the format's arguments in order, done first and then total.
        return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
    }

    static String formatSize(Context context, long size, String format) {
        return String.format(format, Formatter.formatFileSize(context, size));
    }

    /**
     * A byte count in KiB, so progress bars hold files beyond the int range.
     */
    static int toProgressValue(long bytes) {
        // Truncates toward zero: 1536 bytes give 1, and anything under 1024 bytes gives 0.
        return (int) (bytes / 1024);
    }
}

/*
 * Tries each pattern in array order with a strict US-locale SimpleDateFormat and returns the first
 * successful parse. A ParseException only moves on to the next pattern.
 */
package com.mivorio.dev2874.app204972;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates of RSS feeds (RFC 822, with or without the day name and seconds). "yy" also
 * reads four-digit years and "z" also numeric zones. Returns null for a date that matches none.
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, d MMM yy HH:mm:ss z",
        "EEE, d MMM yy HH:mm z",
        "d MMM yy HH:mm:ss z",
        "d MMM yy HH:mm z"
    };

    static Date parse(String date) {
        for (String pattern : PATTERNS) {
            // A new format per attempt means no SimpleDateFormat instance is shared between calls
            // or threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as day 32 instead of rolling them
            // into the next month.
            format.setLenient(false);
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}

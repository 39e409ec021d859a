/*
 * Circular char array in which start marks the oldest char and length the count held. Once the
 * buffer is full, append overwrites the oldest char. endsWith and toString read the chars in order
 * from start.
 */
package com.mivorio.dev2874.app204972;

/**
 * Keeps the last capacity chars appended to it.
 */
final class RollingCharBuffer {
    private final char[] chars;
    /**
     * Index of the oldest char; it moves only once the buffer is full.
     */
    private int start;
    private int length;

    RollingCharBuffer(int capacity) {
        chars = new char[capacity];
    }

    void append(char ch) {
        if (length < chars.length) {
            // While filling, start stays 0, so each char lands at index length before length
            // grows.
            chars[(start + length++) % chars.length] = ch;
        } else {
            // When full, the oldest slot is overwritten and start moves past it; with capacity 3,
            // appending a, b, c, d leaves "bcd".
            chars[start] = ch;
            start = (start + 1) % chars.length;
        }
    }

    boolean endsWith(String suffix) {
        // Compares the suffix with the last suffix.length() chars held; a suffix longer than the
        // held text never matches.
        int offset = length - suffix.length();
        if (offset < 0) {
            return false;
        }
        for (int i = 0; i < suffix.length(); i++) {
            if (chars[(start + offset + i) % chars.length] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(chars[(start + i) % chars.length]);
        }
        return text.toString();
    }
}

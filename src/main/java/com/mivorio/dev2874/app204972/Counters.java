/*
 * Holds two package-visible static ints, count and limit, both starting at zero.
 */
package com.mivorio.dev2874.app204972;

public final class Counters {
    static int count = 0;

    static int limit = 0;

}

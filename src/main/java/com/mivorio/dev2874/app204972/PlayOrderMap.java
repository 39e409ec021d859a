package com.mivorio.dev2874.app204972;

final class PlayOrderMap {
    /**
     * Maps each ShuffleMode ordinal to a fixed case number: RANDOM 1, SEQUENTIAL 2, SHUFFLE 3.
     */
    static final int[] SHUFFLE_MODE_CASES = new int[ShuffleMode.values().length];

    static {
        // Each lookup is caught separately, so a missing constant leaves only its own slot at 0.
        try {
            SHUFFLE_MODE_CASES[ShuffleMode.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SHUFFLE_MODE_CASES[ShuffleMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SHUFFLE_MODE_CASES[ShuffleMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

package com.mivorio.dev2874.app204972;

final class PlayOrderMap {
    /**
     * Maps each PlayOrder ordinal to a fixed case number: RANDOM 1, SEQUENTIAL 2, SHUFFLE 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev2874$app204972$PlayOrder = new int[ShuffleMode.values().length];

    static {
        // Each lookup is caught separately, so a missing constant leaves only its own slot at 0.
        try {
            $SwitchMap$com$mivorio$dev2874$app204972$PlayOrder[ShuffleMode.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev2874$app204972$PlayOrder[ShuffleMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev2874$app204972$PlayOrder[ShuffleMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

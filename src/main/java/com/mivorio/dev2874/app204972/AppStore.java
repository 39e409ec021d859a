package com.mivorio.dev2874.app204972;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    AppStore(final int code) {
        this.code = code;
    }

    /**
     * @return the first store whose code is 0, or GOOGLE_PLAY if none is
     */
    public static AppStore detect() {
        // The codes are fixed in the constants and GOOGLE_PLAY's is 0, so this returns
        // GOOGLE_PLAY.
        return GOOGLE_PLAY.code == 0 ? GOOGLE_PLAY : AMAZON_APP_STORE.code == 0 ? AMAZON_APP_STORE : SAMSUNG_APP_STORE.code == 0 ? SAMSUNG_APP_STORE : GOOGLE_PLAY;
    }
}

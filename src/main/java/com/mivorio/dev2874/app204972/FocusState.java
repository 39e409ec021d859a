package com.mivorio.dev2874.app204972;

/**
 * Audio focus states.
 */
enum FocusState {
    /** We don't have audio focus and can't duck. */
    NoFocusNoDuck,
    /** We don't have focus, but we can duck. */
    NoFocusCanDuck,
    /** We have full audio focus. */
    Focused
}

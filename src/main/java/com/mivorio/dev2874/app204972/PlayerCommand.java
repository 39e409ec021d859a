/*
 * Describes each MediaPlayer operation together with the player states that accept it, so a caller
 * can check isAllowedIn(currentState) before invoking MediaPlayer. A call made in a state not
 * listed here would send MediaPlayer into its error state. The tracked flag separates
 * state-changing calls from queries.
 */
package com.mivorio.dev2874.app204972;

import java.util.Arrays;
import java.util.List;

/**
 * The MediaPlayer calls that MediaPlayerWrapper makes, each with the states in which MediaPlayer
 * accepts it. Queries are not tracked, so they never replace the wrapper's lastCommand.
 */
public enum PlayerCommand {

    /**
     * NONE lists no states, so isAllowedIn is false for every state, and it is not tracked.
     */
    NONE(false),
    SET_DATA_SOURCE(true, PlayerState.IDLE),
    PREPARE_ASYNC(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    /**
     * START is allowed after PAUSED or PLAYBACK_COMPLETED but not in IDLE or PREPARING, so
     * isAllowedIn(IDLE) returns false.
     */
    START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    STOP(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * RESET and RELEASE are the only commands whose lists include ERROR.
     */
    RESET(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED, PlayerState.ERROR),
    RELEASE(true, PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED, PlayerState.PAUSED),
    IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_DURATION(false, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED);

    private final boolean tracked;
    private final List<PlayerState> allowedStates;

    PlayerCommand(boolean tracked, PlayerState... allowedStates) {
        this.tracked = tracked;
        // The list wraps the varargs array at a fixed size; a lookup is a linear scan over at most
        // nine states.
        this.allowedStates = Arrays.asList(allowedStates);
    }

    public final boolean isTracked() {
        return tracked;
    }

    public final boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}

/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a PlayerState field. Each public
 * command first records itself through applyCommand, then asks PlayerCommand whether the current
 * state allows it, and either calls the player or throws IllegalStateException. PreparedForwarder,
 * CompletionForwarder and ErrorForwarder are installed on the player; they move the state on
 * asynchronous events and then call the matching public listener fields. For remote sources the
 * wrapper keeps its own position clock (positionOffset plus the time since playStartTime), which
 * getCurrentPosition uses while the player still reports 0. release leaves mediaPlayer null, so
 * recreatePlayer is needed before the wrapper can be used again.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {

    /**
     * Holds the path or URL given to setDataSource(String). It is empty for file-descriptor
     * sources and after recreatePlayer.
     */
    String dataSource;
    DataSourceType sourceType;
    private StateObserver stateObserver;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * True only for a remote path or URL whose position still comes from the wrapper's clock.
     * getCurrentPosition clears it once the player reports a nonzero position.
     */
    boolean streaming;
    PlayerRef playerRef;
    volatile PlayerCommand lastCommand;
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    private CommandObserver commandObserver;
    /**
     * Wall-clock milliseconds when streamed playback last started, or 0 while the clock is
     * stopped. Playing time from before that point is kept in positionOffset.
     */
    long playStartTime;
    private long positionOffset;
    volatile PlayerState state;
    MediaPlayer mediaPlayer;

    /**
     * The fields have no initialisers, so both null checks always apply the defaults. The three
     * forwarders are built once here and reused by every recreatePlayer.
     */
    MediaPlayerWrapper() {
        if (dataSource == null)
            dataSource = "";
        if (sourceType == null)
            sourceType = DataSourceType.NONE;
        internalPreparedListener = new PreparedForwarder(this);
        internalCompletionListener = new CompletionForwarder(this);
        internalErrorListener = new ErrorForwarder(this);
        mediaPlayer = new MediaPlayer();
        state = PlayerState.IDLE;
        lastCommand = PlayerCommand.NONE;
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
    }

    private boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * Throws the current player away and starts over with a fresh one in IDLE with no source. A
     * player that is still PREPARING is released on a new thread through MediaReleaser, so this
     * call does not wait for it.
     */
    public final void recreatePlayer() {
        if (isPreparing())
            (new Thread(new MediaReleaser(mediaPlayer))).start();
        else if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastCommand = PlayerCommand.NONE;
        if (commandObserver != null) {
            // CommandObserver declares no callbacks
        }
        sourceType = DataSourceType.NONE;
        dataSource = "";
        // A new MediaPlayer has no listeners, so the internal forwarders are installed again, and
        // each optional listener is installed only if it has been set.
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        if (bufferingUpdateListener != null)
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        if (infoListener != null)
            mediaPlayer.setOnInfoListener(infoListener);
        if (seekCompleteListener != null)
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        if (videoSizeChangedListener != null)
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The attempt is recorded before the state check, so lastCommand changes even when the
        // call then throws.
        applyCommand(PlayerCommand.SET_VOLUME);
        if (isCommandAllowed(PlayerCommand.SET_VOLUME))
            mediaPlayer.setVolume(leftVolume, rightVolume);
        else
            throw new IllegalStateException();
    }

    /**
     * For a remote source the clock restarts at the seek target. For example, seeking to 30000
     * while STARTED sets positionOffset to 30000 and playStartTime to now. In any other state
     * playStartTime stays 0 until start.
     */
    public final void seekTo(int seekPos) {
        applyCommand(PlayerCommand.SEEK_TO);
        if (isCommandAllowed(PlayerCommand.SEEK_TO)) {
            mediaPlayer.seekTo(seekPos);
            if (streaming) {
                positionOffset = seekPos;
                playStartTime = state == PlayerState.STARTED ? System.currentTimeMillis() : 0L;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * lastCommand changes only for commands whose isTracked() is true. The other commands pass
     * through without leaving a trace.
     */
    final void applyCommand(PlayerCommand command) {
        if (command.isTracked())
            lastCommand = command;
        if (commandObserver != null) {
            // CommandObserver declares no callbacks
        }
    }

    final void setState(PlayerState newState) {
        // Setting the state it already has does nothing.
        if (newState != state) {
            if (stateObserver != null) {
                // StateObserver declares no callbacks
            }
            state = newState;
        }
    }

    public final void setDataSource(String path) throws IOException {
        applyCommand(PlayerCommand.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        } else {
            try {
                mediaPlayer.setDataSource(path);
                sourceType = DataSourceType.PATH_OR_URL;
                dataSource = path;
                // INITIALIZED must be set, and sourceType and dataSource assigned, before isRemote
                // runs, because isRemote returns false unless the wrapper is active and holds a
                // path or URL source.
                setState(PlayerState.INITIALIZED);
                streaming = isRemote();
                return;
            } catch (IllegalArgumentException e) {
                // ERROR stays until reset or recreatePlayer brings the wrapper back to IDLE, the
                // only state in which a data source is accepted.
                setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState.ERROR);
                throw e;
            }
        }
    }

    /**
     * Like setDataSource(String), for a part of a file such as an asset.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        applyCommand(PlayerCommand.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        } else {
            try {
                mediaPlayer.setDataSource(fd, offset, length);
                sourceType = DataSourceType.FILE_DESCRIPTOR;
                // An empty dataSource together with FILE_DESCRIPTOR keeps isRemote and
                // isFileSource false for this kind of source.
                dataSource = "";
                setState(PlayerState.INITIALIZED);
                streaming = false;
            } catch (IllegalArgumentException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState.ERROR);
                throw e;
            }
        }
    }

    /**
     * PreparedForwarder moves state on to PREPARED once the player is ready.
     */
    public final void prepareAsync() {
        // PREPARING is set after the call returns. PreparedForwarder later sets PREPARED from the
        // player's callback.
        applyCommand(PlayerCommand.PREPARE_ASYNC);
        if (isCommandAllowed(PlayerCommand.PREPARE_ASYNC)) {
            mediaPlayer.prepareAsync();
            setState(PlayerState.PREPARING);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        applyCommand(PlayerCommand.START);
        if (isCommandAllowed(PlayerCommand.START)) {
            mediaPlayer.start();
            // The streamed-position clock runs from here until the next pause, seek or stop.
            if (streaming)
                playStartTime = System.currentTimeMillis();
            setState(PlayerState.STARTED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void stop() {
        applyCommand(PlayerCommand.STOP);
        if (isCommandAllowed(PlayerCommand.STOP)) {
            // Stopping resets the streamed clock fully, so a later start counts from 0 again, not
            // from the old offset.
            mediaPlayer.stop();
            if (streaming) {
                playStartTime = 0L;
                positionOffset = 0L;
            }
            setState(PlayerState.STOPPED);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns 0 rather than throwing when the duration is not known yet.
     */
    public final int getDuration() {
        // In a disallowed state the player is not called, and the method returns 0.
        applyCommand(PlayerCommand.GET_DURATION);
        int duration = 0;
        if (isCommandAllowed(PlayerCommand.GET_DURATION))
            duration = mediaPlayer.getDuration();
        return duration;
    }

    public final void setLooping(boolean looping) {
        applyCommand(PlayerCommand.SET_LOOPING);
        if (isCommandAllowed(PlayerCommand.SET_LOOPING))
            mediaPlayer.setLooping(looping);
        else
            throw new IllegalStateException();
    }

    public final boolean isActive() {
        // True in INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, or whenever the
        // player reports playback. Because isPlaying goes through applyCommand, calling this
        // method can change lastCommand.
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isCommandAllowed(PlayerCommand command) {
        return command.isAllowedIn(state);
    }

    public final boolean isRemote() {
        boolean remote = true;
        if (!isActive() || sourceType != DataSourceType.PATH_OR_URL || dataSource == null || dataSource.length() <= 4 || !"http:".equalsIgnoreCase(dataSource.substring(0, 5)) && (dataSource.length() <= 5 || !"https:".equalsIgnoreCase(dataSource.substring(0, 6))) && (dataSource.length() <= 4 || !"rtsp:".equalsIgnoreCase(dataSource.substring(0, 5))))
            remote = false;
        return remote;
    }

    public final boolean isFileSource() {
        // Same guards as isRemote, but the prefix must be file:, ignoring case.
        return isActive() && sourceType == DataSourceType.PATH_OR_URL && dataSource != null && dataSource.length() > 4 && "file:".equalsIgnoreCase(dataSource.substring(0, 5));
    }

    public final boolean isPlaying() {
        boolean playing = false;
        applyCommand(PlayerCommand.IS_PLAYING);
        if (isCommandAllowed(PlayerCommand.IS_PLAYING))
            playing = mediaPlayer.isPlaying();
        return playing;
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    /**
     * On pause, the time played since start is added to the offset. For example, an offset of
     * 10000 and a start 4000 ms ago give an offset of 14000 and a stopped clock. When
     * playStartTime is already 0, nothing is added.
     */
    public final void pause() {
        applyCommand(PlayerCommand.PAUSE);
        if (isCommandAllowed(PlayerCommand.PAUSE)) {
            mediaPlayer.pause();
            if (streaming && playStartTime > 0L) {
                positionOffset = positionOffset + (System.currentTimeMillis() - playStartTime);
                playStartTime = 0L;
            }
            setState(PlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * This runs without a state check, which makes it the way out of ERROR. The streamed clock is
     * cleared along with it.
     */
    public final void reset() {
        applyCommand(PlayerCommand.RESET);
        mediaPlayer.reset();
        if (streaming) {
            playStartTime = 0L;
            positionOffset = 0L;
        }
        setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // isPreparing reads the state, so it must be captured before the state becomes RELEASING.
        // A player still preparing is released on a new thread.
        boolean wasPreparing = isPreparing();
        applyCommand(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if (wasPreparing)
            (new Thread(new MediaReleaser(mediaPlayer))).start();
        else
            mediaPlayer.release();
        setState(PlayerState.RELEASED);
        mediaPlayer = null;
    }

    /**
     * When the source is streamed and the player reports 0, the result is estimated from the
     * clock. For example, an offset of 14000 with playback started 2500 ms ago returns 16500. With
     * both the offset and the start time at 0, the result stays 0.
     */
    public final int getCurrentPosition() {
        applyCommand(PlayerCommand.GET_CURRENT_POSITION);
        int position = 0;
        if (isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            int current;
            if (streaming) {
                current = mediaPlayer.getCurrentPosition();
                // While the player reports 0, estimate from the last seek offset and elapsed playing time
                if (current == 0) {
                    if (positionOffset > 0L || playStartTime > 0L) {
                        long estimated = positionOffset;
                        if (playStartTime > 0L)
                            estimated += System.currentTimeMillis() - playStartTime;
                        current = (int) estimated;
                    }
                } else {
                    // A nonzero report shows the player is tracking position itself, so the clock
                    // is cleared and streaming is switched off until the next setDataSource.
                    positionOffset = 0L;
                    playStartTime = 0L;
                    streaming = false;
                }
            } else {
                current = mediaPlayer.getCurrentPosition();
            }
            position = current;
        }
        return position;
    }
}

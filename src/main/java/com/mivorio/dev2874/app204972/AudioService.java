/*
 * Runs one MediaPlayerWrapper over a Playlist that a bound screen hands in through setPlaylist. It
 * reacts to PLAY, PAUSE, STOP, PREVIOUS and NEXT start commands and to the player's prepared,
 * completion and error callbacks. Every state change goes through setState, which records it in
 * the playlist and, once AudioCacheService is bound, in the current track's cache entry, and then
 * broadcasts it. Audio focus gates the real start: configAndStartPlayer starts, pauses or ducks
 * the player as the focus allows, and the focus callbacks call it again. A live stream's title is
 * polled through tasks and delayed runnables on the service's handler, and a stream error can
 * replay the track through runDeferredTask.
 */
package com.mivorio.dev2874.app204972;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the tracks of a playlist for both podcast screens. The screens bind to it to read its
 * state and send it the actions below; it answers with the broadcasts below. Downloaded episodes
 * play from the cache service, which also keeps each track's position and playback state.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FocusListener {

    /**
     * Read from the start intent in onStartCommand; the get...Action methods hand them to the
     * screens.
     */
    static final String ACTION_PLAY = "com.mivorio.dev2874.app204972.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev2874.app204972.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev2874.app204972.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.mivorio.dev2874.app204972.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.mivorio.dev2874.app204972.audio.action.NEXT";

    /**
     * Only PLAY reads TRACK_INDEX and SEEK_TO; PLAYER_TYPE is read by PLAY and onBind and sent
     * with every state broadcast.
     */
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev2874.app204972.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev2874.app204972.extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev2874.app204972.extra.SEEK_TO";

    /**
     * Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category to
     * match.
     */
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev2874.app204972.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev2874.app204972.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev2874.app204972.broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev2874.app204972.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev2874.app204972.broadcast.ERROR";

    /**
     * startForeground and updateNotification share this id, so an update replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Volume while another app holds the focus but lets this one play quietly.
     */
    private static final float DUCK_VOLUME = 0.1f;

    // intervals and limits of the stream info and stream metadata polling
    static long streamInfoIntervalDefault = 30000L;
    /**
     * Static and non-final, so an assignment changes the value for every later read.
     */
    static long streamInfoIntervalMobile = 60000L;
    static long metadataPollIntervalDefault = 10000L;
    static long metadataPollIntervalMobile = 20000L;
    static long metadataRetryIntervalDefault = 30000L;
    static long metadataRetryIntervalMobile = 60000L;
    static int metadataMaxRetriesDefault = 10;
    static int metadataMaxRetriesMobile = 5;

    /**
     * Null until a screen calls setPlaylist; each request path checks it before playing anything.
     */
    Playlist playlist;
    /**
     * The track the player holds; the stream handlers replace it when the title changes.
     */
    AudioItem currentItem;
    /**
     * The live stream whose own metadata gives the title when its host's stats page has none.
     */
    AudioItem fallbackSource;
    /**
     * Set to 0 in onPrepared for a live stream and by resetMetadataRetryCount; the stream handlers
     * read and change it.
     */
    int metadataRetryCount;
    private StreamInfoTask streamInfoTask;
    private StreamMetadataTask streamMetadataTask;
    /**
     * The tag read of the track being played; a stop cancels it.
     */
    Cancelable metadataTask;
    /**
     * The next poll of the live stream's title, waiting on the handler.
     */
    private Runnable streamRequest;
    /**
     * Created once by prepare in onCreate and released in onDestroy; reset reuses the same
     * instance for each track.
     */
    MediaPlayerWrapper playerController;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Created on the thread that builds the service, so delayed polls posted to it run on that
     * thread.
     */
    final Handler handler = new Handler();
    final Runnable deferredTask = new DeferredTask(this);
    /**
     * Set by STOP and cleared when a track starts.
     */
    boolean stopRequested;
    /**
     * Null until AudioCacheConnection fills it. Every use checks for null, so before the binding a
     * track plays from its uri and no state or position is stored.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final AudioCacheConnection cacheConnection = new AudioCacheConnection(this);
    private AudioFocusHelper focusHelper;
    /**
     * Starts without focus, so nothing is heard until tryToGetAudioFocus succeeds or onFocusGained
     * arrives.
     */
    private FocusState focusState = FocusState.NoFocusNoDuck;
    /**
     * Kept here as well, so that a playlist set later receives the current mode.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * The PLAYER_TYPE of the last START or PLAY; the episode screen follows only type 2.
     */
    private int playerType;
    /**
     * Where the track being prepared starts, in milliseconds.
     */
    private int startPosition;

    @Override
    public void onCreate() {
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        prepare();
        // BIND_AUTO_CREATE creates the cache service if it is not running.
        bindService(new Intent("com.mivorio.dev2874.app204972.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind without PLAYER_TYPE keeps the previous type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action))
            processPlayRequest(intent);
        else if (ACTION_PAUSE.equals(action))
            processPauseRequest();
        else if (ACTION_STOP.equals(action))
            processStopRequest();
        else if (ACTION_PREVIOUS.equals(action))
            processPreviousRequest();
        else if (ACTION_NEXT.equals(action))
            processNextRequest();
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // killing it; an unknown action does nothing.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown order: release the player, give up focus, leave the foreground, then unbind if
        // a binding was made.
        playerController.release();
        giveUpAudioFocus();
        stopForeground(true);
        // unbindService throws for a connection that is not bound, so the flag is checked first.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
    }

    /**
     * Makes sure there is a player for the next command.
     */
    void prepare() {
        // A second call keeps the existing player and its listeners.
        if (playerController == null) {
            playerController = new MediaPlayerWrapper();
            playerController.preparedListener = this;
            playerController.completionListener = this;
            playerController.errorListener = this;
        }
    }

    /**
     * Stops the player without a STOP; the PLAY that follows starts the track again.
     */
    void reset() {
        // Changing state only when needed spares the screens a duplicate Stopped broadcast.
        playerController.reset();
        if (playbackState != PlaybackState.Stopped)
            setState(PlaybackState.Stopped);
    }

    /**
     * A PLAY of the track the player holds resumes it when paused; any other track starts at
     * SEEK_TO. Without TRACK_INDEX it is the playlist's current track.
     */
    private void processPlayRequest(Intent intent) {
        // Recorded even when there is no playlist yet.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (playlist == null)
            return;
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentTrack());
        // -1 means the playlist has no current track yet, so the first track plays.
        if (index == -1)
            index = 0;
        AudioItem item = playlist.getItem(index);
        // Compared by uri, so the same episode at another index still counts as the same item.
        boolean sameItem = (item != null) && item.isSameAs(currentItem);
        // A paused same track resumes without being prepared again, and SEEK_TO is ignored.
        if (sameItem && (playbackState == PlaybackState.Paused)) {
            tryToGetAudioFocus();
            configAndStartPlayer();
            setState(PlaybackState.Playing);
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (!sameItem || (playbackState == PlaybackState.Stopped)) {
            // Reached for a different track, or for the same track when stopped; the same track
            // already playing or preparing is left alone.
            playTrack(index, intent.getIntExtra(EXTRA_SEEK_TO, 0));
        }
    }

    /**
     * A player still waiting for the audio focus never started, so only the state is paused.
     */
    private void processPauseRequest() {
        if (playbackState == PlaybackState.Playing) {
            if (playerController.isCommandAllowed(PlayerCommand.PAUSE))
                playerController.pause();
            // The position is stored before the state changes, so the cache holds it by the time
            // PAUSED is written.
            savePosition(playerController.getCurrentPosition());
            setState(PlaybackState.Paused);
            stopForeground(true);
        }
    }

    /**
     * The track starts from the beginning next time.
     */
    private void processStopRequest() {
        // Set even when already stopped, so a later runDeferredTask does not restart playback.
        stopRequested = true;
        if (playbackState != PlaybackState.Stopped) {
            savePosition(0);
            // The wrapper's stop is used where it allows it, reset otherwise.
            if (playerController.isCommandAllowed(PlayerCommand.STOP))
                playerController.stop();
            else
                playerController.reset();
            setState(PlaybackState.Stopped);
            giveUpAudioFocus();
            stopForeground(true);
            // stopSelf ends the started state; while a screen is still bound the service keeps
            // running.
            stopSelf();
        }
    }

    private void processNextRequest() {
        if (playlist != null) {
            int current = playlist.getCurrentTrack();
            // If the index does not change, nothing starts, so a NEXT that cannot move does not
            // restart the current track.
            int index = playlist.advance(AdvanceMode.MANUAL);
            if (index != current)
                playTrack(index, 0);
        }
    }

    private void processPreviousRequest() {
        if (playlist != null) {
            int current = playlist.getCurrentTrack();
            // The same rule applies in the other direction: an unchanged index plays nothing.
            int index = playlist.previous();
            if (index != current)
                playTrack(index, 0);
        }
    }

    /**
     * Makes the track at index the current one and prepares it: an asset from the playlist's
     * folder, a downloaded file from the cache, anything else from its uri.
     */
    private void playTrack(int index, int position) {
        AudioItem item = playlist.getItem(index);
        // A null item drops the request before any state changes.
        if (item == null)
            return;
        // Going through Stopped first cancels the old tag read and writes STOPPED for the old
        // track, because currentItem has not changed yet.
        if (playbackState != PlaybackState.Stopped)
            setState(PlaybackState.Stopped);
        stopRequested = false;
        playlist.setCurrentTrack(index);
        currentItem = item;
        // onPrepared reads this once and then sets it back to 0.
        startPosition = position;
        broadcastTrackChanged(index);
        notifyItemChanged();
        // Focus is requested before preparing; if it is refused, onPrepared still sets Playing,
        // but configAndStartPlayer keeps the player paused until focus comes.
        tryToGetAudioFocus();
        playerController.reset();
        try {
            String uri = item.getUri();
            if (item.isAsset()) {
                AssetFileDescriptor afd = openAsset(uri);
                // An asset is passed as an offset and length inside the package file, because it
                // has no path of its own.
                playerController.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if ((cacheService != null) && cacheService.isCached(uri)) {
                // A complete download plays from the local path that the cache keeps as the item's
                // source.
                playerController.setDataSource(cacheService.getString(uri));
            } else {
                playerController.setDataSource(uri);
            }
            // Preparing is announced before prepareAsync, so the screens show it while the player
            // loads; onPrepared or onError follows.
            setState(PlaybackState.Preparing);
            playerController.prepareAsync();
        } catch (IOException e) {
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A live stream has no duration, so it is never sought.
        if ((startPosition > 0) && (startPosition < playerController.getDuration()))
            playerController.seekTo(startPosition);
        // For example, a start of 90000 on a 3600000 ms file seeks to 90 s, while a start at or
        // beyond the duration plays from 0. Clearing the value keeps it from being applied again.
        startPosition = 0;
        configAndStartPlayer();
        setState(PlaybackState.Playing);
        startForeground(NOTIFICATION_ID, buildNotification());
        // A live stream's title follows the host's.
        if (currentItem.getTrackType().isLiveStream()) {
            fallbackSource = currentItem;
            // Each new stream starts with a fresh retry count.
            metadataRetryCount = 0;
            requestStreamInfo(currentItem.getUri());
        } else {
            requestTrackMetadata();
        }
    }

    /**
     * Opens an asset of the playlist's folder.
     */
    private AssetFileDescriptor openAsset(String uri) throws IOException {
        String folder = playlist.getFolder();
        // With folder "ep" and uri "a.mp3" this opens "ep/a.mp3"; a null or empty folder opens the
        // uri at the asset root.
        return getAssets().openFd(((folder != null) && (folder.length() > 0)) ? folder + "/" + uri : uri);
    }

    /**
     * Reads the tags of the track being played, from where it plays; MetadataResultHandler
     * takes their title.
     */
    private void requestTrackMetadata() {
        String uri = currentItem.getUri();
        MetadataResultHandler listener = new MetadataResultHandler(this);
        if (currentItem.isAsset()) {
            try {
                MetadataLoadTask task = new MetadataLoadTask(listener);
                task.execute(openAsset(uri));
                // Stored so that setState(Stopped) can cancel it.
                metadataTask = task;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            PlaybackLoadTask task = new PlaybackLoadTask(listener);
            // Reads the cached file when the download is complete, otherwise the remote uri.
            task.execute(((cacheService != null) && cacheService.isCached(uri)) ? cacheService.getString(uri) : uri);
            metadataTask = task;
        }
    }

    /**
     * The repeat mode decides what follows: the same track, the next one, or the end.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // The finished track is reset to 0, so replaying it starts from the beginning.
        savePosition(0);
        // A -1 from advance, or no playlist, ends playback the way STOP does, including stopSelf.
        int index = (playlist != null) ? playlist.advance(AdvanceMode.AUTOMATIC) : -1;
        if (index != -1)
            playTrack(index, 0);
        else
            processStopRequest();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // A live stream plays again while its host reports it online (StreamErrorHandler).
        if ((currentItem != null) && currentItem.getTrackType().isLiveStream()) {
            new StreamInfoTask(new StreamErrorHandler(this)).execute(currentItem.getUri());
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }
        reportError(getString(R.string.error_accessing_audio_file));
        return true;
    }

    /**
     * Stops the track and shows the message on both screens.
     */
    void reportError(String message) {
        playerController.reset();
        setState(PlaybackState.Stopped);
        giveUpAudioFocus();
        stopForeground(true);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The message travels in the ERROR_MESSAGE extra of the broadcast.
        intent.putExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Starts the player at the volume the audio focus allows; without focus it waits paused.
     */
    private void configAndStartPlayer() {
        // Losing focus pauses the player but leaves playbackState at Playing, so onFocusGained can
        // resume it.
        if (focusState == FocusState.NoFocusNoDuck) {
            if (playerController.isPlaying())
                playerController.pause();
            return;
        } else if (focusState == FocusState.NoFocusCanDuck) {
            // Ducked playback continues at a tenth of full volume on both channels.
            playerController.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            playerController.setVolume(1.0f, 1.0f);
        }
        // Starts only a player that is not running, so a focus change on a running player only
        // adjusts the volume.
        if (!playerController.isPlaying())
            playerController.start();
    }

    private void tryToGetAudioFocus() {
        // Skipped when focus is already held; a refused request leaves focusState unchanged.
        if ((focusState != FocusState.Focused) && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
            focusState = FocusState.Focused;
    }

    private void giveUpAudioFocus() {
        // Only held focus is abandoned, and focusState changes only when the helper reports
        // success.
        if ((focusState == FocusState.Focused) && focusHelper.abandonFocus())
            focusState = FocusState.NoFocusNoDuck;
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        // Only a Playing state resumes; Paused or Stopped stays silent when focus returns.
        if (playbackState == PlaybackState.Playing)
            configAndStartPlayer();
    }

    @Override
    public void onDuckOrLoss(boolean duckMode) {
        focusState = duckMode ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        // Reconfigured only while the player runs: a loss pauses it and a duck lowers its volume.
        if (playerController.isPlaying())
            configAndStartPlayer();
    }

    private void setState(PlaybackState state) {
        playbackState = state;
        // Every move to Stopped cancels the tag read of the track being left.
        if ((state == PlaybackState.Stopped) && (metadataTask != null))
            metadataTask.cancel(true);
        notifyStateChanged();
    }

    /**
     * Records the state in the playlist and, for the current track, in the cache, then tells
     * the screens.
     */
    void notifyStateChanged() {
        if (playlist != null)
            playlist.setPlaybackState(playbackState);
        if ((cacheService != null) && (currentItem != null)) {
            // Preparing writes nothing to the cache; a remote source is recorded as STREAMING and
            // a local one as PLAYING.
            if (playbackState == PlaybackState.Playing)
                cacheService.putState(currentItem.getUri(), isStreaming() ? DownloadStatus.STREAMING : DownloadStatus.PLAYING);
            else if (playbackState == PlaybackState.Paused)
                cacheService.putState(currentItem.getUri(), DownloadStatus.PAUSED);
            else if (playbackState == PlaybackState.Stopped)
                cacheService.putState(currentItem.getUri(), DownloadStatus.STOPPED);
        }
        broadcastState();
    }

    private void broadcastState() {
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2874.app204972.extra.STATE", playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // Null before the first track has been played.
        intent.putExtra("com.mivorio.dev2874.app204972.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    private void broadcastTrackChanged(int index) {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_TRACK_INDEX, index);
        sendBroadcast(intent);
    }

    /**
     * Keeps the position of the current track in the cache and tells the screens.
     */
    private void savePosition(int position) {
        // Nothing is stored or sent before a track has been played.
        if (currentItem != null) {
            if (cacheService != null)
                cacheService.putInt(currentItem.getUri(), position);
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FILE", currentItem.getUri());
            intent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    /**
     * The title of the current track changed.
     */
    void notifyItemChanged() {
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    Notification buildNotification() {
        // The title is the current track's name, and the notification is ongoing, so it cannot be
        // swiped away.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getNowPlayingText())
                .setContentText(getString(R.string.app_name))
                .setOngoing(true)
                .getNotification();
    }

    /**
     * Replaces the notification while playing; paused or stopped, the service shows none.
     */
    void updateNotification(Notification notification) {
        if (playbackState == PlaybackState.Playing)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    void seekTo(int position) {
        // The new position is stored only when the seek was actually issued.
        if (playerController.isCommandAllowed(PlayerCommand.SEEK_TO)) {
            playerController.seekTo(position);
            savePosition(position);
        }
    }

    /**
     * The playlist takes the service's repeat mode.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
    }

    ShuffleMode getShuffleMode() {
        // Without a playlist the mode reads as SEQUENTIAL.
        return (playlist != null) ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    /**
     * The screens redraw from a fresh state broadcast.
     */
    void setNeedsRefresh(boolean needsRefresh) {
        if (needsRefresh)
            broadcastState();
    }

    /**
     * Every request is handled alike, whoever made it.
     */
    void setUserInitiated(boolean userInitiated) {
    }

    /**
     * The service serves whichever screen gave it the playlist; there is nothing to switch on.
     */
    void setActive(boolean active) {
    }

    int getPlayerType() {
        return playerType;
    }

    PlaybackState getState() {
        return playbackState;
    }

    /**
     * The empty item while no track was played.
     */
    AudioItem getCurrentItem() {
        return (currentItem != null) ? currentItem : AudioItem.empty();
    }

    /**
     * -1 until the service plays a track of its playlist.
     */
    int getTrackIndex() {
        return ((playlist != null) && (currentItem != null)) ? playlist.getCurrentTrack() : -1;
    }

    boolean hasNowPlaying() {
        // A track that is still preparing already counts as now playing.
        return (playbackState != PlaybackState.Stopped) && (currentItem != null);
    }

    String getNowPlayingText() {
        return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
    }

    boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    boolean isPrepared() {
        return isPlaying() || isPaused();
    }

    boolean isStreaming() {
        return playerController.isRemote();
    }

    boolean isPlayingLocal() {
        return isPlaying() && !isStreaming();
    }

    /**
     * In milliseconds; 0 while unknown.
     */
    int getDuration() {
        return playerController.getDuration();
    }

    int getPosition() {
        return playerController.getCurrentPosition();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * Reads the title from the stats page of the stream's host; StreamResultHandler polls on,
     * or falls back to the stream's own metadata.
     */
    void requestStreamInfo(String url) {
        if (startStreamRequest(url)) {
            streamInfoTask = new StreamInfoTask(new StreamResultHandler(this));
            // Kept so the next request can cancel it.
            streamInfoTask.execute(url);
        }
    }

    /**
     * Reads the StreamTitle from the stream's metadata; StreamMetadataHandler polls on.
     */
    void requestStreamMetadata(String url) {
        if (startStreamRequest(url)) {
            streamMetadataTask = new StreamMetadataTask(new StreamMetadataHandler(this), 10000L);
            streamMetadataTask.execute(url);
        }
    }

    void scheduleStreamInfoRequest(String url, long delayMs) {
        // Only the newest delayed poll is remembered, and startStreamRequest removes that one.
        streamRequest = new DelayedStreamInfoRequest(this, url);
        handler.postDelayed(streamRequest, delayMs);
    }

    void scheduleStreamMetadataRequest(String url, long delayMs) {
        streamRequest = new DelayedStreamMetadataRequest(this, url);
        handler.postDelayed(streamRequest, delayMs);
    }

    /**
     * Ends the polling so far; true while url is the live stream being played, so that one
     * request goes on polling.
     */
    private boolean startStreamRequest(String url) {
        handler.removeCallbacks(streamRequest);
        if (streamInfoTask != null)
            streamInfoTask.cancel(true);
        if (streamMetadataTask != null)
            streamMetadataTask.cancel(true);
        // The check also fails once playback is stopped, so a poll already scheduled ends the
        // chain when it fires.
        return (playbackState != PlaybackState.Stopped) && (currentItem != null)
                && currentItem.getTrackType().isLiveStream() && currentItem.getUri().equals(url);
    }

    void onStreamInfoTaskFinished() {
        // Cleared so startStreamRequest does not cancel a task that has already ended.
        streamInfoTask = null;
    }

    void onMetadataTaskFinished() {
        streamMetadataTask = null;
    }

    /**
     * A usable stream title came: the metadata polling counts its retries from 0 again.
     */
    void resetMetadataRetryCount() {
        metadataRetryCount = 0;
    }

    /**
     * A stream metadata result was handled; its title, notification and next poll are done.
     */
    void onStreamMetadataHandled() {
    }

    /**
     * A file's tags were handled; its title and notification are done.
     */
    void onTrackMetadataHandled() {
        // Cleared so a later Stopped does not cancel a read that has finished.
        metadataTask = null;
    }

    /**
     * Plays the current track again once StreamErrorHandler found the stream online.
     */
    void runDeferredTask() {
        // A STOP since the error leaves stopRequested set and the replay is dropped; otherwise the
        // playlist's current track starts again from 0.
        if (!stopRequested && (playlist != null))
            playTrack(playlist.getCurrentTrack(), 0);
    }
}

/*
 * Shows one playlist episode and lets the user play, pause, stream, download or delete it. The
 * playlist comes from the intent's "PLAYLIST" extra, and the shown item is picked by trackIndex.
 * onStart loads the playlist, shows the track, binds the audio and cache services and registers
 * three broadcast receivers. onStop saves the cache, unbinds, unregisters and drops cached views.
 * Until the service fields are assigned, most actions fall back to startService intents or do
 * nothing. showTrack, updateProgressDisplay and the menu methods rebuild the UI from the shared
 * playlist, trackIndex and service fields.
 */
package com.mivorio.dev2874.app204972;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Almost every helper reads the same mutable fields (playlist, trackIndex, audioService,
 * audioCacheService, seekBar). Methods must tolerate any of them being null, because the services
 * arrive only after binding and onStop clears them again.
 */
public class Podcast2325_Episode extends SherlockActivity {
    /**
     * Index into the R.array.activity_classes array, found once in onCreate. It stays -1 when no
     * entry matches, and then the action bar shows the app name instead.
     */
    int activityClassIndex = -1;
    /**
     * Set from the intent's "PLAYLIST" extra in onStart, or replaced in onNewIntent. While it is
     * null, showTrack and most actions do nothing.
     */
    Playlist playlist;
    /**
     * Position of the shown item in playlist, with -1 meaning none shown yet. showTrack sets it
     * only after finding a real item. It is saved under "Track" and read back in onCreate.
     */
    int trackIndex = -1;
    boolean seeking;
    /**
     * Only ever cleared in onDestroy, where its drawables are released.
     */
    private ImageView backgroundView;
    /**
     * Play and pause are looked up lazily and cached. setPlayPauseView keeps exactly one of them
     * visible when both exist.
     */
    private ImageButton playButton,
                        pauseButton;
    /**
     * Container around the buttons, registered for the context menu. Its click listener is swapped
     * by setPlayPauseView.
     */
    private View buttonsView;
    /**
     * Looked up lazily. onStop drops statusText so the next use looks it up again.
     */
    private TextView statusText,
                     totalTimeText;
    /**
     * Package-visible, so other classes can update it. stopTimeBlink only acts once this has been
     * looked up.
     */
    TextView currentTimeText;
    /**
     * Captured in onCreateOptionsMenu and null before the menu exists. Every visibility update
     * checks for null first.
     */
    private MenuItem gotoTrackItem,
                     downloadItem,
                     cancelDownloadItem,
                     deleteItem;
    // for keeping track of download progress
    ProgressBar downloadProgress;
    /**
     * Cached seek bar. Its progress and max are in milliseconds: showTrack sets max to duration
     * seconds times 1000. onStop nulls it, and updateProgressDisplay re-fetches it on every call.
     */
    SeekBar seekBar;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    // Button Click Listeners
    private PlayClickListener playClickListener =  new PlayClickListener();
    private PauseClickListener   pauseClickListener = new PauseClickListener();

    // Play Options
    PlaybackMode playMode = PlaybackMode.STREAM;

    // Handler for delayed status updates
    final Handler handler = new Handler();

    // AudioService
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    /**
     * Only ever set to null here. It stays null until a connection supplies the service, and is
     * reset in onStop after unbinding.
     */
    AudioService audioService;
    /**
     * Passed to both bindService and unbindService. The same instance must be used for both calls.
     */
    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
    /**
     * Registered in onStart and unregistered in onStop. The null check in onStart means it is
     * registered at most once per start.
     */
    private EpisodeAudioServiceReceiver audioReceiver;

    // FileDownloaderService
    private EpisodeFileDownloaderReceiver fileDownloaderReceiver;

    // AudioCacheService
    AudioCacheService audioCacheService;
    /**
     * Same two-flag scheme as the audio service: bound after connection, binding from the moment
     * bindService is called.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection(this);
    private EpisodeAudioCacheServiceReceiver audioCacheReceiver;

    // Refresh UI
   private RepeatingTimer blinkTimer = new RepeatingTimer(new EpisodeBlinkTask(this));
    // Blink phase of the paused time label: true shows it on the next run.
    boolean blinkVisible;
    /**
     * Posted on the seek bar one second after updateProgressDisplay, but only while the service is
     * playing the shown track.
     */
    Runnable seekUpdateTask =  	new EpisodeProgressTask(this);

   /**
    * Reports the back press to SessionTracker, then finishes directly rather than calling the
    * superclass.
    */
   @Override
    public void onBackPressed() {
	   SessionTracker.onBackPressed(this);
	   finish();
    }

   /**
    * Fills the seekBar field on first use. Callers test the result and then use the field, which
    * this call has just set.
    */
   final SeekBar getSeekBar(){
	   if(seekBar == null){
		   seekBar = (SeekBar)findViewById(R.id.seekbar);
	   }
	   return seekBar;
   }

    /**
     * The cache service's state wins unless it reports NONE or no cache service is bound. For
     * example, with DOWNLOADING cached and default PLAYING the result is DOWNLOADING; with NONE
     * cached the result is PLAYING.
     */
    final DownloadStatus resolveStatus(String currentUrl, DownloadStatus defaultStatus){
    	DownloadStatus result = (audioCacheService != null)? audioCacheService.getState(currentUrl) : DownloadStatus.NONE;
    	return (result != DownloadStatus.NONE)? result : defaultStatus;
    }

    /**
     * Does nothing unless playlist is set and holds an item at index; trackIndex is left unchanged
     * in that case. Otherwise it sets trackIndex first, so getCurrentUrl and every later helper in
     * this call use the new track. It then fills the text views, status, saved position, duration
     * and menus, and finally lets the live service state override status and progress.
     */
    void showTrack(int index){
		if(playlist != null) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String releaseDate = "";
				// An empty or missing date hides the date view further down.
				if(item.getDate() != null && item.getDate().length() > 0) {
					// If parsing fails, the raw date string is shown as-is instead of relative
					// text.
					Date releaseDateTime = DateParser.parse(item.getDate());
					Date now = new Date();
					if(releaseDateTime != null) {
                        // Relative to the current time at minute resolution, with abbreviated
                        // relative units and month names.
                        CharSequence dateString = DateUtils.getRelativeTimeSpanString(releaseDateTime.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        releaseDate = dateString.toString();
                    } else {
                        releaseDate = item.getDate();
                    }
				}
                TextView t = (TextView)findViewById(R.id.title_text);
                if(t != null) {
                    t.setText(title);
                }
                t = (TextView)findViewById(R.id.track_text);
                // Shows a 1-based position. For example, trackIndex 0 in a playlist of 12 passes 1
                // and 12 to the x_of_y string.
                if(trackIndex != -1 && playlist != null) {
                    String trackStatus = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
                    if(t != null) {
                        t.setText(trackStatus);
                        t.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(t != null) {
                        t.setVisibility(View.GONE);
                    }
                }
				t = (TextView)findViewById(R.id.date_text);
				if(releaseDate != null && releaseDate.length() > 0) {
					if(t != null) {
						t.setText(releaseDate);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if(t != null) {
						t.setVisibility(View.GONE);
					}
				}
                t = (TextView)findViewById(R.id.description_text);
                if(t != null) {
                    // A null description shows the no_description string. An empty one is set
                    // as-is.
                    if(description != null) {
                        t.setText(description);
                    } else {
                        t.setText(getString(R.string.no_description));
                    }
                }
                t = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                // the artist credit is always empty here
                String artist = "";
                // With the empty artist, this takes the else branch, which hides the heading, line
                // and text.
                if(artist.length() > 0) {
                    if(t != null) t.setVisibility(View.VISIBLE);
                    if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
					if(t != null) t.setVisibility(View.GONE);
					if(artistLine != null) artistLine.setVisibility(View.GONE);
					if(artistText != null) artistText.setVisibility(View.GONE);
                }
				// The status and saved position come from the cache service. The playback-state
				// branch below may then replace them with live values.
				updateStatus(item.getUri());
				updateCachedProgress(item.getUri());
				// A duration of 0 or less leaves the total time text and seek bar max from the
				// previous track. A 90-second item sets the max to 90000.
				if(item.getDuration() > 0) {
					setTotalTimeText(TimeFormat.formatSeconds(item.getDuration()));
					if(getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
                // Both refreshes depend on trackIndex, which must already hold the new index.
                updateGotoItem();
                updateMenuVisibility();
                // Without a bound service, only the cache-derived status and position stay on
                // screen.
                if(audioService != null) {
                    setPlayPauseView(audioService.isPlaying());
                    PlaybackState state = audioService.getState();
                    // While playing, the cached download state (for example DOWNLOADING) is shown
                    // in preference to PLAYING.
                    if(state == PlaybackState.Playing){
                        updateProgressDisplay();
                        stopTimeBlink();
                        showStatus(resolveStatus(getCurrentUrl(), DownloadStatus.PLAYING));
                    } else if(state == PlaybackState.Paused) {
                        startTimeBlink();
                        showStatus(DownloadStatus.PAUSED);
                    } else if(state == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopTimeBlink();
                        showStatus(resolveStatus(getCurrentUrl(), DownloadStatus.STOPPED));
                    } else if(state == PlaybackState.Preparing) {
                        stopTimeBlink();
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if(audioItem != null && audioItem.isDownloadable() && (audioCacheService == null || ! audioCacheService.isCached(audioItem.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
                String subject = "Podcast (" + ActivityHelper.getActivityTitle(this, activityClassIndex) + ")";
            }
		}
	}

    /**
     * startService comes first, so the service is started and not only bound. Binding is skipped
     * when a connection already exists; the progress is then refreshed here, because no new
     * binding is made.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if(!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);
        } else {
            updateProgressDisplay();
        }
    }

    /**
     * Context menus can be rebuilt on a menu that already holds an entry. Checking the id first
     * avoids duplicate entries. Items are added with no group and no explicit order.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int stringId) {
        android.view.MenuItem item = menu.findItem(id);
        if(item == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, stringId);
        }
    }

    /**
     * STOPPED and READY show an empty status line. Every other status shows its own label.
     */
    void showStatus(DownloadStatus status) {
        if(statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if(statusText != null) {
            // The view is looked up only on first use, or again after onStop cleared it.
            if(status == DownloadStatus.STOPPED || status == DownloadStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Chooses how to play the shown track. Local or direct items play at once. Downloadable,
     * non-stream-only items need the cache service: when cached they play, when uncached they
     * stream in STREAM mode or start a download in other modes. Any other item does nothing. The
     * current seek position is sent as SEEK_TO and also stored under the item's URI, so
     * updateCachedProgress can restore it later.
     */
    void startPlayback(PlaybackMode mode){
        if(playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service gets the current playlist and is reset and activated before the PLAY
            // intent, so TRACK_INDEX refers to this playlist.
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if(item != null) {
                // Local or direct items need neither the cache service nor a download.
                if (item.isLocalFile() || item.isDirectPlay()) {
                    Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY", null, this, AudioService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
                    int seekProgress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_TO", seekProgress);
                    if(audioCacheService != null) {
                        audioCacheService.putInt(item.getUri(), seekProgress);
                    }
                    showStatus(DownloadStatus.PLAYING);
                    startAudioService(intent);
                } else if (!item.isStreamOnly() && item.isDownloadable()) {
                    if(audioCacheService != null) {
                        if (audioCacheService.isCached(item.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
                            int seekProgress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_TO", seekProgress);
                            audioCacheService.putInt(item.getUri(), seekProgress);
                            // If the service is already streaming this same file, the label says
                            // STREAMING even though a cached copy exists.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                showStatus(DownloadStatus.STREAMING);
                            } else {
                                showStatus(DownloadStatus.PLAYING);
                            }
                            startAudioService(intent);
                        } else {
                            // Reaching here means the item is downloadable but not cached. The
                            // mode decides between streaming it now and downloading it.
                            if(mode == PlaybackMode.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY", null, this, AudioService.class);
                                intent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
                                int seekProgress = getSeekProgress();
                                intent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_TO", seekProgress);
                                // Safe to call here because the outer branch already checked that
                                // audioCacheService is non-null.
                                audioCacheService.putInt(item.getUri(), seekProgress);
                                // The mirror case of the cached branch: the label says PLAYING
                                // only when the service is already playing this file locally.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                        && audioService.isPlayingLocal()) {
                                    showStatus(DownloadStatus.PLAYING);
                                } else {
                                    showStatus(DownloadStatus.STREAMING);
                                }
                                startAudioService(intent);
                            } else {
                                // Skipped while the URL is queued, downloading, downloaded or
                                // playing, so repeated taps do not start a second download.
                                if(canStartDownload(item.getUri())) {
                                    String episodeUrl = item.getUri();
                                    if (episodeUrl != null && episodeUrl.length() > 0) {
                                        // The position is stored before the download starts.
                                        // Without external storage, only a toast appears.
                                        if (ExternalStorageCheck.isAvailable()) {
                                            audioCacheService.putInt(item.getUri(), getSeekProgress());
                                            // A false return from startDownload is reported with a
                                            // toast. Nothing else is rolled back.
                                            if (!audioCacheService.startDownload(episodeUrl, false, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Downloadable items cannot be played or downloaded without the cache
                        // service, so only an error toast appears.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * When playing, the pause button is shown and a click on the container pauses. When not
     * playing, the reverse. Each view is looked up once and skipped if the layout lacks it.
     */
    void setPlayPauseView(boolean playing){
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null) buttonsView.setOnClickListener(playing? pauseClickListener : playClickListener);
        if(playButton != null) playButton.setVisibility(playing? View.GONE : View.VISIBLE);
        if(pauseButton != null) pauseButton.setVisibility(playing? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false when there is no cache service, so download actions stay hidden or blocked
     * until it is bound. Queued, downloading, downloaded and playing states also block a new
     * download.
     */
    private boolean canStartDownload(String url) {
        if(audioCacheService != null) {
            DownloadStatus status = audioCacheService.getState(url);
            if (status == DownloadStatus.QUEUED || status == DownloadStatus.DOWNLOADING
                    || status == DownloadStatus.DOWNLOADED || status == DownloadStatus.PLAYING) return false;
            return true;
        }
        return false;
    }

    /**
     * True when the bound service holds the same playlist as this screen, whatever track it is on.
     */
    private boolean isAudioServiceOnPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Pending means QUEUED or DOWNLOADING. With no cache service it reports false.
     */
    private boolean isDownloadPending(String url) {
        if(audioCacheService != null) {
            DownloadStatus status = audioCacheService.getState(url);
            if (status == DownloadStatus.QUEUED || status == DownloadStatus.DOWNLOADING) return true;
        }
        return false;
    }

    /**
     * Like isAudioServiceOnPlaylist, but the service must also be on the track shown here.
     */
    private boolean isAudioServiceOnShownTrack(){
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.getTrackIndex() == trackIndex);
    }

    /**
     * A null or empty path never matches. This matters because getCurrentUrl returns "" when no
     * track is shown, and "" must not count as a match.
     */
    final boolean isCurrentFile(String path) {
        return (path != null && path.length() > 0)
                && path.equals(getCurrentUrl());
    }

    /**
     * Pauses only when the service is on the shown track, so a different track keeps playing. The
     * PAUSED state is written to the cache before the PAUSE intent is sent.
     */
    final void pausePlayback(){
        boolean onShownTrack = (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.getTrackIndex() == trackIndex);
        if(onShownTrack) {
            if(audioCacheService != null) {
                audioCacheService.putState(getCurrentUrl(), DownloadStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.PAUSE", null, this, AudioService.class);
            startService(intent);
        }
    }

    /**
     * Sets arbitrary text, for example the buffering label. Unlike showStatus, it does not blank
     * STOPPED or READY.
     */
    final void setStatusText(String text){
        if(statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if(statusText != null) statusText.setText(text);
    }

    /**
     * Returns the seek bar position in milliseconds, or 0 when no seek bar exists. That 0 then
     * means start from the beginning.
     */
    private int getSeekProgress() {
        if(getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Does nothing without the cache service, so an old status text can remain.
     */
    final void updateStatus(String episodeUrl) {
        if(audioCacheService != null) {
            DownloadStatus status = audioCacheService.getState(episodeUrl);
            showStatus(status);
        }
    }

    /**
     * Empty string when there is no playlist or no track at trackIndex, which isCurrentFile never
     * treats as a match.
     */
    final String getCurrentUrl() {
        // Returns "" rather than null, so callers can call string methods on the result without a
        // null check.
        String url = (playlist != null)? playlist.getItemUri(trackIndex) : null;
        return (url != null)? url : "";
    }

    /**
     * Only a stored position above 0 moves the seek bar. Otherwise the bar and time text keep
     * their current values, unlike updateProgressDisplay, which resets them to 0.
     */
    final void updateCachedProgress(String episodeUrl) {
        if(audioCacheService != null) {
            int position = audioCacheService.getInt(episodeUrl);
            if(position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormat.formatMillis(position));
            }
        }
    }

    /**
     * Shows the goto item only when the service is on this playlist and the playlist's current
     * track differs from the shown one. The menu is invalidated only when visibility actually
     * flips, which avoids needless rebuilds.
     */
    final void updateGotoItem() {
        if(gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean canShow = (audioService != null)
                    && (trackIndex != -1)
                    && isAudioServiceOnPlaylist()
                    && ((playlist == null) || (playlist.getCurrentTrack() != trackIndex));
            if(visible != canShow) {
                gotoTrackItem.setVisible(canShow);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if(totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if(totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Computes the same download, cancel and delete visibility as onPrepareOptionsMenu, but tracks
     * changes and invalidates only when something differs. Unlike onPrepareOptionsMenu, cancel
     * here appears only for DOWNLOADING, not for QUEUED.
     */
    final void updateMenuVisibility() {
        if(audioCacheService != null && (playlist != null)) {
            boolean changed = false;
            String episodeUrl = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            // Only downloadable items that are not yet cached can be downloaded. Cached ones get
            // the delete item instead.
            boolean canDownload = (item != null) && item.isDownloadable()
                    && ! audioCacheService.isCached(episodeUrl);
            if(downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                // The item shows only when both the item allows a download and the current state
                // permits starting one.
                if(visible != (canDownload && canStartDownload(episodeUrl))) {
                    changed = true;
                    downloadItem.setVisible(canDownload && canStartDownload(episodeUrl));
                }
            }
            if(cancelDownloadItem != null) {
                boolean downloading = (canDownload
                        && (audioCacheService != null)
                                && (audioCacheService.getState(episodeUrl) == DownloadStatus.DOWNLOADING));
                boolean visible = cancelDownloadItem.isVisible();
                if(visible != (downloading)) {
                    changed = true;
                    cancelDownloadItem.setVisible(downloading);
                }
            }
            if(deleteItem != null) {
                // Delete is offered only for downloadable items that have a cached copy.
                boolean deletable = (item != null) && item.isDownloadable()
                        && audioCacheService.isCached(getCurrentUrl());
                boolean visible = deleteItem.isVisible();
                if(visible != deletable){
                    changed = true;
                    deleteItem.setVisible(deletable);
                }
            }
            if(changed) invalidateOptionsMenu();
        } else {
            boolean changed = false;
            if(downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if(deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
            if(changed) invalidateOptionsMenu();
        }
    }


    final void setCurrentTimeText(String text) {
        if(currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Fills the seekBar field if needed, sets it to 0, and shows "0:00" even if no seek bar
     * exists.
     */
    final void resetSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Re-fetches the seek bar on every call, because onStop clears the field. Uses live service
     * values when the service is prepared and on the shown track, otherwise the position saved in
     * the cache service. It schedules polling only while playing, reattaches the seek listener,
     * and syncs the play and pause buttons. Nothing happens until audioService is set.
     */
    final void updateProgressDisplay() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {
            AudioItem item;
            boolean onShownTrack = (playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && (audioService.getTrackIndex() == trackIndex);
            if(audioService.isPrepared() && onShownTrack) {
                // The service duration, in milliseconds, replaces the max that showTrack derived
                // from item seconds.
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if(currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormat.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                // A duration of 0 or less shows "0:00" as the total time.
                int totalTime = audioService.getDuration();
                if(totalTime > 0) {
                    setTotalTimeText(TimeFormat.formatMillis(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }
                // Start position polling
                if(audioService.isPlaying()) {
                    // Only the first tick is scheduled here, one second later.
                    seekBar.postDelayed(seekUpdateTask, 1000);
                }
            } else {
                if(playlist != null) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                // Shows the remembered position when the service is busy elsewhere or not
                // prepared. For example, a saved 65000 restores the bar to 65000 ms.
                if(audioCacheService != null && item != null) {
                    int pos = audioCacheService.getInt(item.getUri());
                    if(pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormat.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without a cache entry source, the bar goes to 0 but the time text is left as
                    // it was.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
            // The pause button shows only when the service is playing this very track. Playing
            // another track still shows play.
            setPlayPauseView((audioService != null) && audioService.isPlaying() && onShownTrack);
        }
    }

    /**
     * The isRunning guard keeps repeated calls from stacking extra posts. The first blink runs
     * after intervalMs.
     */
    final void startTimeBlink() {
        if(blinkTimer != null) {
            RepeatingTimer timer = blinkTimer;
            if(!timer.isRunning) {
                timer.handler.postDelayed(timer.wrapper, timer.intervalMs);
                timer.isRunning = true;
            }
        }
    }

    /**
     * Does nothing until currentTimeText has been looked up. Otherwise it cancels pending blinks
     * and forces the label visible, so it is not left hidden mid-blink.
     */
    final void stopTimeBlink() {
        if((blinkTimer != null) && (currentTimeText != null)) {
            RepeatingTimer timer = blinkTimer;
            timer.handler.removeCallbacks(timer.wrapper);
            timer.isRunning = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
     * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Download and delete
     * fall back to intents when the cache service is unbound. Cancel does nothing then. Unknown
     * ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 15:
                // Play uses the preferred mode, which may start a download. Id 14 always forces
                // STREAM.
                startPlayback(playMode);
                break;
            // The two download ids differ only in the final startDownload argument and the
            // matching AUTOPLAY extra: true for download-and-play, false for download only.
            case 11:
                if(audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUrl(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            case 12:
                if(audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case 14:
                startPlayback(PlaybackMode.STREAM);
                break;
            case 16:
                // pausePlayback repeats this same check, so the check here only skips the call
                // early.
                if(isAudioServiceOnShownTrack()) {
                    pausePlayback();
                }
                break;
            case 17:
                // Stop is sent whenever the service is on this playlist, even if it is on another
                // track of it.
                if(isAudioServiceOnPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.STOP", null, this, AudioService.class);
                    startService(intent);
                }
                break;
            // Seeks the service to 0 and zeroes the saved position of the playlist's current item,
            // which may differ from the shown one. The seek bar is reset only when the service is
            // on the shown track.
            case 18:
                if(isAudioServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if(audioCacheService != null && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if(currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isAudioServiceOnShownTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19:
                if(audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Inflates the layout, wires click listeners and long-press menus, resolves the action bar
     * title, and restores trackIndex. Actual display of the playlist mostly waits for onStart,
     * which loads it from the intent.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        setContentView(R.layout.podcast_episode_podcast2325);
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing play, pause or the container opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null) registerForContextMenu(buttonsView);
        // Finds the index of the entry whose package-qualified name equals the fixed class name.
        // For example, a match at array index 3 makes activityClassIndex 3 and uses that entry's
        // title.
        if(activityClassIndex == -1) {
            String[] values = getResources().getStringArray(R.array.activity_classes);
            String packageName = getPackageName();
            packageName = packageName + ".";
            int position = -1;
            int len = values.length;
            for(int i = 0; i < len; i ++){
                String qualifiedName = packageName + values[i];
                if("com.mivorio.dev2874.app204972.Podcast2325".equals(qualifiedName)) {
                    position = i;
                    break;
                }
            }
            activityClassIndex = position;
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActivityHelper.configureHomeButton(actionBar, true);
            if(activityClassIndex >= 0) {
                ActivityHelper.setActionBarTitle(actionBar,
                    ActivityHelper.getActivityTitle(this, activityClassIndex));
            } else {
                ActivityHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        // Gives the frosting view over the background a fixed translucent color.
        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);

        }

        // Bundle.getInt returns 0 for a missing key, but onSaveInstanceState always writes
        // "Track". A restored -1 means no track had been shown.
        if(icicle != null) {
            trackIndex = icicle.getInt("Track");
	        if((playlist != null) && (trackIndex != -1)){
		        showTrack(trackIndex);
	        }
        }
		// Shows the intent's track only when a playlist is already present and no track was
		// restored.
		if((playlist != null) && (trackIndex == -1)) {
			Intent intent = getIntent();
			if(intent != null) {
				int argTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				showTrack(argTrackIndex);
			}
		}

        SessionTracker.onCreate();
		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rebuilt from current state each time it opens. Entries appear only when both the cache
     * service and a playlist exist; otherwise the menu has just its header. Downloadable uncached
     * items get download, cancel, stream, pause and stop. Other items get play, pause and stop
     * when the service is bound, or play alone when it is not. Rewind and delete are then added by
     * position and cache state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if(audioCacheService != null && (playlist != null)){
                AudioItem item = playlist.getItem(trackIndex);
                // A cached copy moves the item into the play branch below, even when it is
                // downloadable.
                if(item != null && item.isDownloadable() && (! audioCacheService.isCached(getCurrentUrl()))) {
                    if(canStartDownload(getCurrentUrl())) {
                        addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
                    }
                    if(isDownloadPending(getCurrentUrl())) {
                        addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    DownloadStatus status;
                    String url = getCurrentUrl();
                    // Streaming is offered unless the URL is already streaming, downloading,
                    // downloaded, playing or paused, so states such as NONE or QUEUED allow it.
                    boolean canStream = (audioCacheService != null
                            && (status = audioCacheService.getState(url)) != DownloadStatus.STREAMING
                            && (status != DownloadStatus.DOWNLOADING) && (status != DownloadStatus.DOWNLOADED)
                            && (status != DownloadStatus.PLAYING) && (status != DownloadStatus.PAUSED));
                    if(canStream) {
                        addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // Pause needs the service playing this track. Stop also accepts a paused
                    // service.
                    if(isAudioServiceOnShownTrack() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if(isAudioServiceOnShownTrack()  && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if(audioService != null){
                    // Play is offered unless the service is already playing the shown track.
                    if(( ! isAudioServiceOnShownTrack()) || ( ! audioService.isPlaying())) {
                        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    }
                    if(isAudioServiceOnShownTrack() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if(isAudioServiceOnShownTrack()  && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // audioService is null here, so isAudioServiceOnShownTrack is false and the
                    // play entry is always added without touching the service.
                    if(( ! isAudioServiceOnShownTrack()) || ( ! audioService.isPlaying())) {
                        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                // Reads the seekBar field directly. After onStop clears it and before it is looked
                // up again, rewind is left out.
                if(seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete shows for any cached URL, whether or not the item is marked downloadable.
                if(audioCacheService.isCached(getCurrentUrl())) {
                    addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Id 0 builds the about dialog. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps references to the goto, download, cancel and delete items so later visibility updates
     * can toggle them without the menu. With sharing enabled, builds "title (artist, album, date)
     * uri", leaving out empty parts. For example, title "E", artist "A" and a parseable date give
     * "E (A, <date>) <uri>". A date that fails to parse adds nothing, so a date-only item keeps
     * empty parentheses.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if(shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider actionProvider
                        = (ShareActionProvider)item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");

                // With a playlist but no item at trackIndex, the subject stays "". With no
                // playlist, it is the activity title.
                String subject = "";
                String title = this.getTitle().toString();
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if(audioItem != null) {
                        String text = audioItem.getTitle();
                        String artist = audioItem.getArtist();
                        String album = audioItem.getAlbum();
                        String date = audioItem.getDate();
                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        if(hasArtist || hasAlbum || hasDate) {
                            text += " (";
                            if(hasArtist) {
                                text += artist;
                                if(hasAlbum) {
                                    text += ", " + album;
                                }
                                if(hasDate) {
                                    Date d = DateParser.parse(date);
                                    if(d != null){
                                        text += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasAlbum) {
                                text += album;
                                if(hasDate) {
                                    Date d = DateParser.parse(date);
                                    if(d != null){
                                        text += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasDate) {
                                Date d = DateParser.parse(date);
                                if(d != null){
                                    text += DateUtils.formatDateTime(this, d.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            text += ")";
                        }
                        subject = text + " " + audioItem.getUri();
                    }
                } else {
                    subject = title;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject is wrapped in the listening_to string and sent as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            // With sharing disabled, the share item is removed entirely rather than hidden.
            menu.removeItem(R.id.share);
        }
        // Adds the shared entries from ActivityHelper after this screen's own menu items.
        ActivityHelper.inflateOptionsMenu(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the image view's drawables and reference so the images are not held after the
     * activity ends.
     */
    @Override
    protected void onDestroy() {
        SessionTracker.onDestroy();
        super.onDestroy();
        // The paused time blink repeats until stopped, and would hold the activity.
        stopTimeBlink();
        if(backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

	/**
	 * Replaces the stored intent so later getIntent calls, such as in onStart, see the new extras.
	 * A missing playlist extra keeps the old playlist. A missing index leaves the shown track
	 * unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        if(intent != null) {
			setIntent(intent);
			Playlist pl = intent.getParcelableExtra("PLAYLIST");
			if(pl != null){
				playlist = pl;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1) {
				showTrack(index);
			}
        }
	}

    /**
     * Mirrors several context menu actions. Download here never autoplays. Goto shows the
     * playlist's current track, or a toast when it is -1 or there is no playlist. Unknown items go
     * first to ActivityHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
	            break;
            case R.id.download:
                if(audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    int currentIndex = playlist.getCurrentTrack();
                    if(currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Same as context item 18: the current item's saved position goes to 0, and the bar
            // resets only for the shown track.
            case R.id.rewind:
                if(isAudioServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if(audioCacheService != null && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if(currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isAudioServiceOnShownTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.stop:
                if(isAudioServiceOnPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev2874.app204972.audio.action.STOP", null, this, AudioService.class);
                    startService(stopIntent);
                }
                break;
            case R.id.delete:
                if(audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                // Returns false only when neither ActivityHelper nor the superclass handled the
                // item.
                if( ! ActivityHelper.handleOptionsItemSelected(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
        }
        return result;
    }

    /**
     * Flushes session data before the screen may be killed in the background.
     */
    @Override
    protected void onPause() {
        SessionTracker.onPause();
        SessionTracker.flush();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Recomputes visibility on every menu preparation. Goto shows when the service is on this
     * playlist and its current track is set and differs from the shown one. Without the cache
     * service or a playlist, download, cancel and delete are hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(gotoTrackItem != null) {
            if(playlist != null && audioService != null) {
                boolean onSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		        int currentTrack = playlist.getCurrentTrack();
                gotoTrackItem.setVisible(onSamePlaylist &&  currentTrack != -1 && currentTrack != this.trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if(audioCacheService != null && (playlist != null)) {
            String episodeUrl = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = (item != null) && item.isDownloadable()
                    && ! audioCacheService.isCached(episodeUrl);
            if(downloadItem != null) {
                downloadItem.setVisible(canDownload && canStartDownload(episodeUrl));
            }
            if(cancelDownloadItem != null) {
                // Cancel shows for both QUEUED and DOWNLOADING here.
                cancelDownloadItem.setVisible(canDownload && isDownloadPending(episodeUrl));
            }
            if(deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
            }
        } else {
            if(downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the superclass call. onCreate reads it back under the same key.
        outState.putInt("Track", trackIndex);
    }

    /**
     * Runs in this order: load the playlist, show the track, read the play mode, bind both
     * services, register the receivers, and refresh progress. The bound and binding flags stop a
     * second bind while one is pending. Progress only updates once audioService is set, so the
     * final call has effect only when the service is already available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SessionTracker.onStart(this);
        if(playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }
        if(playlist != null) {
            // A track restored in onCreate takes priority over the intent's TRACK_INDEX.
            if(trackIndex != -1){
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if(intent != null) {
                    int i = intent.getIntExtra("TRACK_INDEX", -1);
                    if(i != -1) {
                        showTrack(i);
                    }
                }
            }
        }
        // Reread on each start, so preference changes apply after returning from the preferences
        // screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The START intent with BIND_AUTO_CREATE creates the service if needed. The playing itself
        // is requested later with PLAY intents.
        if( ! audioServiceBound && ! audioServiceBinding){
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);
        }
        if( ! cacheServiceBound && ! cacheServiceBinding){
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Service.BIND_AUTO_CREATE);
        }
        // setup receiver to track music service state
        if(audioReceiver == null){
            IntentFilter filter = new IntentFilter("com.mivorio.dev2874.app204972.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2874.app204972.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2874.app204972.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2874.app204972.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2874.app204972.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        // Download progress, completion, cancel and error broadcasts from FileDownloader are
        // handled by their own receiver.
        if(fileDownloaderReceiver == null) {
            IntentFilter fileFilter = new IntentFilter("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADED");
            fileFilter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.PROGRESS");
            fileFilter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.CANCELLED");
            fileFilter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.ERROR");
            fileFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, fileFilter);
            }
        }
        // setup receiver to track download service state
        if(audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }
        // Applies the service state to the seek bar if the service is already bound.
        updateProgressDisplay();
    }

    /**
     * Saves the cache to the named file, directly or through a SAVE_CACHE intent when the service
     * is unbound. It then unbinds both services and nulls their fields, so later calls take their
     * null branches. Finally it unregisters all three receivers and drops the cached status and
     * seek bar views for fresh lookup.
     */
    @Override
    protected void onStop() {
	    super.onStop();
        if(audioCacheService != null) {
            audioCacheService.saveCache("Podcast2325_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", "Podcast2325_cache.dat");
            startService(intent);
        }
        if(audioServiceBound) {
            // Only unbinds an established connection, and the flags are cleared with it. A bind
            // that is still pending is not undone here.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if(cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        // stop receiving messages
        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        statusText = null;
        seekBar =  null;
        SessionTracker.onStop();
    }

    /**
     * Does nothing without a service or while it is already playing. From Stopped it runs the full
     * startPlayback decision. From any other state, such as paused, it sends PLAY with only the
     * seek position, resuming whatever the service holds.
     */
    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(audioService != null) {
                if( ! audioService.isPlaying()) {
                    PlaybackState playbackState = audioService.getState();
                    boolean needsStart = (playbackState == PlaybackState.Stopped);
                    if(needsStart) {
                        startPlayback(playMode);
                    } else {
                        Intent intent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY", null, Podcast2325_Episode.this, AudioService.class);
                        int seekProgress = getSeekProgress();
                        intent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_TO", seekProgress);
                        startService(intent);
                    }
                }
            }
        }
    }

    /**
     * Acts only while the service is playing. pausePlayback then pauses only if that playback is
     * the shown track.
     */
    private class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(audioService != null) {
                if(audioService.isPlaying()) {
                    pausePlayback();
                }
            }
        }
    }

}

/*
 * Shows a podcast's episode list and controls playback, downloads and ringtone setting through
 * separate services. When the playlist can be expanded, it comes from a playlist manager service:
 * the manager loads, expands and saves it on request by intent and sends results back by
 * broadcast. Otherwise the playlist is built straight from resources. Audio and cache services are
 * bound and four broadcast receivers registered in onStart, and all are released in onStop, so
 * service fields are often null and each use checks. Track info loads behind a progress dialog and
 * shows in a second one; list scroll, playback state and repeat mode persist in shared
 * preferences.
 */
package com.mivorio.dev2874.app204972;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast2325 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Index of this screen in the navigation list. It stays -1 until onCreate looks it up, and is
	 * then used for the navigation spinner and as the fallback title when sharing.
	 */
	int activityIndex = -1;
	private boolean retainingConfig;
	/**
	 * Refreshed from the preferences' default play mode on every onStart.
	 */
	private PlaybackMode playMode = PlaybackMode.STREAM;
	/**
	 * List view state read in onRestoreInstanceState and applied in onResume, then cleared so it
	 * is applied only once.
	 */
	private Parcelable savedListState;
	/**
	 * One toast reused by setRepeatMode, so a new message replaces the text of the toast already
	 * showing instead of queuing another.
	 */
	private Toast toast = null;
	/**
	 * The refresh action's menu item. It is null until onCreateOptionsMenu keeps it, and stays
	 * null when the refresh action is removed from the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress was requested before the refresh item existed; onCreateOptionsMenu
	 * then shows the spinner. Saved across recreation.
	 */
	private boolean progressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh action; onCreate sets it only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist comes from the playlist manager service rather than straight from
	 * resources. It also decides whether onStop saves the playlist and whether onRestart reloads
	 * or expands it.
	 */
	private boolean playlistExpandable;
	
	private boolean shareMenuEnabled = false;
	
	boolean blinkVisible = false;
	private boolean hasRingtoneRight = false;
	private boolean hasNotificationRight = false;
	private boolean hasAlarmRight = false;

	AudioService audioService;
	/**
	 * serviceBinding marks a bind request that has been made but has not yet connected. Together
	 * with serviceBound it keeps bindAudioServiceIfNeeded and playTrackAt from binding twice.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private PodcastAudioServiceReceiver audioServiceReceiver;
	
	AudioCacheService audioCacheService;
	/**
	 * Same pair of flags as for the audio service, guarding the cache service bind in onStart.
	 */
	boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
	private PodcastAudioCacheServiceReceiver audioCacheReceiver;
	
	private PodcastSetRingtoneReceiver setRingtoneReceiver;

	private PodcastPlaylistManagerReceiver playlistManagerReceiver;

	Playlist playlist;
	/**
	 * Created during field initialisation, so it posts the dialog preparation's follow-up tasks to
	 * run later on the thread that created the activity.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	private ListenerHolder listenerHolder = new ListenerHolder(new ActivityListener(this));

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private String statusText;
	private ImageView frostingView;
	
	private boolean shareEnabled = true;
	
	Runnable updateRunnable = new ProgressUpdater(this);
	
	private View trackInfoView;
	/**
	 * Track info dialog state. showingTrackInfo and the text fields below are saved in
	 * onSaveInstanceState and read back in onCreate. trackInfoItem is the item whose info is being
	 * loaded.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	CacheStore cacheStore;
	LoadCacheTask loadTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Vertical scroll of the track info scroll view. It is captured only while the dialog shows
	 * and is reset to 0 for a new dialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * The running track info task, kept so onDestroy can cancel it; cleared when opening an asset
	 * fails.
	 */
	Cancelable currentTask;
	/**
	 * Added to list view positions to turn them into playlist indices in the context menu and item
	 * click handlers.
	 */
	private int listOffset;

	/**
	 * Builds share text for an item, wrapped in the listening_to string. With no title, the label
	 * is the item's uri alone. With a title, any artist, album and formatted date follow in
	 * parentheses, then the uri. Example: title "Ep 1", artist "Ann", album "Live", no date and
	 * uri "ep1.mp3" give "Ep 1 (Ann, Live) ep1.mp3". A null item gives listening_to with an empty
	 * label.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label == null) || (label.length() <= 0)) {
			    label = item.getUri();
	
			    if ((label == null) || (label.length() <= 0)) { 
			        label = "";
			    }
			} else {
			    String artist = item.getArtist();
			    String album = item.getAlbum();
			    String year = item.getDate();

			    boolean hasArtist = (artist != null) && (artist.length() > 0);
			    boolean hasAlbum = (album != null) && (album.length() > 0);
			    boolean hasYear = (year != null) && (year.length() > 0);

			    if (hasArtist || hasAlbum || hasYear) {
			        label += " (";
			        if (hasArtist) {
			            label += artist;
			            if (hasAlbum) {
			                label += ", " + album;
			            }
			            if (hasYear) {
			                // The date string is parsed and shown as an abbreviated localized
			                // date, not as it was written.
			                label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
			                		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			            }
			        } else if (hasAlbum) {
			            label += album;
			            if (hasYear) {
			                label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
			                		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			            }
			        } else if (hasYear) {
			            label += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
			            		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			        }
			        label += ")";
			    }
			    // Separates the title and details from the uri that follows.
			    if (label.length() > 0) {
			        label += " ";
			    }
			    label += item.getUri();
			}
		}
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Asks SetRingtoneService to use the item at a playlist position as ringtone, notification or
	 * alarm sound, depending on type. Each failed precondition shows a toast and stops: external
	 * storage must be mounted, a playlist and a valid item must exist, and the item must not be a
	 * live stream. The outcome arrives later as the RINGTONE_SET or ERROR broadcast that onStart
	 * registers for.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    if (playlist == null) {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        return;
		    }
		    // An out-of-range position gives null and is reported with the same toast as a missing
		    // item.
		    AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		    if (item == null) {
		        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        return;            	
		    }
		    
		    if (item.getTrackType().isLiveStream()) {
		        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
		        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		        return;
		    }

	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        // A device counts as on a phone network when there is no TelephonyManager or its phone
	        // type is not NONE. Only the ringtone type is refused on a device without one;
	        // notification and alarm sounds still go ahead.
	        boolean isOnNetwork = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	        if ((isOnNetwork == false) && (type == RingtoneManager.TYPE_RINGTONE)) {
	            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        } else {
	            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
	            ringtoneIntent.putExtra("com.mivorio.dev2874.app204972.SetRingtoneService.AUDIO_ITEM", item);
	            ringtoneIntent.putExtra("com.mivorio.dev2874.app204972.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	            ringtoneIntent.putExtra("com.mivorio.dev2874.app204972.SetRingtoneService.RINGTONE_TYPE", type);
	            this.startService(ringtoneIntent);
	        }
		} else {
		    String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
		    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the playlist stored in the JSON file, passing the
	 * maximum age the stored copy may have. The result comes back as the PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast that playlistManagerReceiver listens for.
	 */
	private void startPlaylistLoad(long maxStorageMilliSecs) {
		Intent playlistIntent = new Intent("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.LOAD",
				null, this, Podcast2325_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME", "Podcast2325_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStorageMilliSecs);
		startService(playlistIntent);
	}

	/**
	 * Creates the list adapter on first use. Later calls instead hand the current playlist, and
	 * the cache service when bound, to the existing adapter. It then restores the scroll position
	 * that savePlaybackPreferences stored. A null list view does nothing.
	 */
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
		    if (getListAdapter() == null) {
		        setListAdapter(new ItemListAdapter(this, playlist, audioCacheService));
		    } else {
		        ItemListAdapter adapter = (ItemListAdapter) getListAdapter();
		        if (adapter != null) {
		            adapter.setPlaylist(playlist);
		            if (audioCacheService != null) {
		                adapter.setCache(audioCacheService);
		            }
		        }
		    }

		    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    if (prefs != null) {
		        int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);
		        // Example: if row 5 was first visible with its top 12 pixels above the list, the
		        // stored pair is 5 and -12, and row 5 is put back at -12.
		        getListView().setSelectionFromTop(index, top);
		    }
		}
	}

	// The repeat mode that setRepeatMode saved last, OFF before the first.
	final RepeatMode getSavedRepeatMode() {
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev2874.app204972.SoundBoardActivity", Context.MODE_PRIVATE);
		// valueOf throws if the stored name is not a RepeatMode constant.
		return RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Applies the repeat mode to the service and the playlist where present. It also stores the
	 * mode under REPEAT_MODE, where getSavedRepeatMode reads it, so the mode persists when neither
	 * is around. A null or empty msg shows no toast, which is how the options menu items call it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev2874.app204972.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously on the calling thread before the toast is shown.
				prefsEditor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0)) {
			if ((msg != null) && (msg.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * Remembers the text for onSaveInstanceState and shows it in the track title view. The view is
	 * looked up again whenever the cached reference was dropped, as playTrackAt and onStop do.
	 */
	void showStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Same lazy lookup as showStatusText, for the current time view; this text is not saved across
	 * recreation.
	 */
	void showCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	// The track info load is over: no task to cancel, no item to load again on restore.
	static void resetTrackInfo(Podcast2325 podcast) {
		podcast.currentTask = null;
		podcast.trackInfoItem = null;
	}

	// A new track info dialog starts scrolled to the top.
	static void prepareTrackInfoDialog(Podcast2325 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	// The next showDialog(2) builds the dialog's views anew from the track info fields.
	static void refreshTrackInfoViews(Podcast2325 podcast) {
		podcast.removeDialog(2);
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and the path the cache
	 * service stores for that uri names an existing file.
	 */
	boolean hasCachedFile(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
				new File(audioCacheService.getString(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track.
	void passPlaylistToService(Playlist targetPlaylist) {
		if ((audioService != null) && (targetPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// If the service holds no playlist yet, the target is handed over unchanged.
			if (oldPlaylist != null) {
				Playlist.validate();
				// When the service's playlist does not match this screen's playlist, the target is
				// handed over only if it is the same playlist as the service's. Otherwise the
				// method returns and the service keeps its own playlist.
				if (!oldPlaylist.matches(playlist)) {
					if (!oldPlaylist.isSamePlaylist(targetPlaylist)) {
						return;
					}
					// Carries the service's current track over. The old index is kept when it
					// still points at the item the service is playing. Otherwise that item is
					// searched for in the target, first as an item and then by uri; -1 means none.
					// Example: old index 3 holds a different item, and the playing item sits at
					// index 5 in the target, so the target's current track becomes 5.
					int currentTrack = oldPlaylist.getCurrentTrack();
					if ((currentTrack == -1) ||
							!AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrack = targetPlaylist.indexOfItem(item);
							if (currentTrack == -1) {
								currentTrack = targetPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// An index not found in the target leaves the target's own current track
					// untouched.
					if (targetPlaylist.isValidIndex(currentTrack)) {
						targetPlaylist.setCurrentTrack(currentTrack);
					}
				}
				// Whenever the service already had a playlist, the target takes over the service's
				// playback state.
				targetPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(targetPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Starts a LoadCacheTask and keeps it in loadTask so onStop can cancel it. Each call replaces
	 * the reference to any earlier task without cancelling that task.
	 */
	void startCacheRefresh() {
		loadTask = new LoadCacheTask(this);
		if (loadTask != null) {
			loadTask.execute();
		}
	}

	// Reconciles the cache states with the services once one of them connects.
	static void refreshServiceState(Podcast2325 podcast) {
		podcast.startCacheRefresh();
	}

	/**
	 * Drops the cache service reference. Code in this class that uses audioCacheService checks for
	 * null and then either sends start intents or skips the cache steps.
	 */
	static void clearCacheState(Podcast2325 podcast) {
		podcast.audioCacheService = null;
	}

	/**
	 * Maps a RingtoneManager type to the label used in error toasts. Any other type throws; in
	 * this class it is reached only with the three types the context menu uses.
	 */
	private String getRingtoneTypeLabel(int type) {
		String ringtoneTypeLabel = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeLabel;
	}

	/**
	 * Plays the playlist entry at trackNumber through the audio service. The playlist's current
	 * track moves first, the service gets the playlist and is prepared, and a play intent carries
	 * the index. The item is read from the list adapter, so trackNumber must be a valid adapter
	 * position. Without a bound service nothing plays, though the playlist's current track has
	 * still moved.
	 */
	private void playTrackAt(int trackNumber) {
		if (playlist != null) {
			playlist.setCurrentTrack(trackNumber);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setUserInitiated(true);

			Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", trackNumber);
			AudioCacheService audioCacheService = this.audioCacheService;
			if (audioCacheService != null) {
				String url = item.getUri();
				// A stored restart position of 0 or more is sent as SEEK_TO so playback resumes
				// there; a negative value adds no seek.
				int restartPos = audioCacheService.getInt(url);
				if (restartPos >= 0) {
					playIntent.putExtra("com.mivorio.dev2874.app204972.extra.SEEK_TO", restartPos);
				}
			}
			startService(playIntent);
			// Dropped so the next showStatusText looks the title view up again.
			trackTitleView = null;
			// The service is started before it is bound, so as a started service it keeps running
			// after onStop unbinds. serviceBinding is set first so bindAudioServiceIfNeeded does
			// not bind again in the meantime.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Asks the playlist manager service to rebuild the playlist from the track resource arrays and
	 * save the result to the JSON file. It starts from a playlist freshly built with this screen's
	 * name, detail activity and repeat off. The refresh spinner is shown, and the result arrives
	 * as the PLAYLIST_EXPANDED or ERROR broadcast. If the builder returns null, a toast shows and
	 * the list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.EXPAND",
				null, this, Podcast2325_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Podcast2325/podcast_playlist_204972_2874_2325")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev2874.app204972.Podcast2325_Episode")
				.build();
		if (playlist != null) {
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST", playlist);
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2325_track_files);
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2325_track_titles);
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2325_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2325_track_types);
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME", "Podcast2325_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshListAdapter(lv);
		}
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the list's scroll position for refreshListAdapter: the first visible row and that
	 * row's top offset, with 0 when the list has no rows. When there is a playlist, it also stores
	 * the playback state name and current track. Called from onPause and before a refresh.
	 */
	private void savePlaybackPreferences() {
		int offset = getListView().getFirstVisiblePosition();
		
		View childView = getListView().getChildAt(0);
        int top = (childView == null) ? 0 : childView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
		    SharedPreferences.Editor prefsEditor = preferences.edit();
		    if (prefsEditor != null) {
		    	prefsEditor.putInt("listIndex", offset);
		    	prefsEditor.putInt("listTop", top);
		    	if (playlist != null) {
		    		prefsEditor.putString("playerState",
		    				playlist.getPlaybackState().name());
		    		prefsEditor.putInt("currentTrack",
		    				playlist.getCurrentTrack());
		    	}
		        prefsEditor.commit();
		    }
		}
	}

	/**
	 * True when the bound service holds this same playlist. It says nothing about whether audio is
	 * actually playing, and it is false while the service is unbound.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null) && (playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds a plain text send intent. It prefers the service's now-playing text, unless that is
	 * the no_track text, followed by the playing item's uri. Failing that, it uses the label of
	 * the playlist's current item, and then listening_to with the activity title. Example: now
	 * playing "Ep 1" with uri "ep1.mp3" gives listening_to("Ep 1") followed by " ep1.mp3".
	 */
	private Intent createShareIntent() {
		String trackLabel = "";
		if ((audioService != null) && audioService.hasNowPlaying()) {
			String tracksLabel = audioService.getNowPlayingText();
			if ((tracksLabel != null) && (tracksLabel.length() > 0) && 
					!tracksLabel.equals(getString(R.string.no_track))) {
				trackLabel += getString(R.string.listening_to, tracksLabel);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentTrack() != -1)) {
			trackLabel = formatTrackLabel(playlist.getCurrentItem());
		}
		
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to,
					ActivityHelper.getActivityTitle(this, activityIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}

	/**
	 * Replaces the refresh action with an indeterminate spinner. If the menu has not been built
	 * yet, the request is deferred through progressWhenActionReady.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressWhenActionReady = false;
        } else {
    		progressWhenActionReady = true;
        }
	}

	/**
	 * The flag is cleared in both cases so a later menu build does not start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        } 
		progressWhenActionReady = false;
	}

	/**
	 * Sends the current playlist to the playlist manager service to be written to the same JSON
	 * file that startPlaylistLoad reads; completion arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylistToFile() {
		Intent playlistIntent = new Intent("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.SAVE",
				null, this, Podcast2325_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME", "Podcast2325_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST", playlist);
		startService(playlistIntent);
	}

	/**
	 * Binds to the audio service, without starting it, unless it is already bound or a bind is in
	 * flight; BIND_AUTO_CREATE creates the service if needed. Called from onStart, so after onStop
	 * unbinds, the next start binds again.
	 */
	final void bindAudioServiceIfNeeded() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.mivorio.dev2874.app204972.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
			bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		SessionTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play hands this playlist to the service and starts from the
	 * playlist's current track, or 0 without a playlist. Pause and stop go to the service whatever
	 * playlist it holds. Previous and next go to the service only when it holds this playlist.
	 * Otherwise they just move this playlist's cursor and redraw the list, without starting
	 * playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
					playIntent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
	                if (playlist != null) {
	                    playlist.previous();
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }						
	                } else {
	                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
	                if (playlist != null) {
	                    playlist.advance(AdvanceMode.MANUAL);
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }						
	                } else {
	                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode newMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ?
						ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from the stored
				// mode rather than the playlist's mode and toasts the new one.
				RepeatMode repeatMode = getSavedRepeatMode();
				String msg = null;
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					msg = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					msg = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					msg = getString(R.string.repeat_is_off);
					break;
				}
				setRepeatMode(repeatMode, msg);
			}
		}
	}

	/**
	 * Turns a context menu choice back into an action and a row. onCreateContextMenu puts the
	 * action in the group id and the list row in the item id, and listOffset is added to the row.
	 * Known actions return true even when a precondition quietly fails; unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = false;
	
	    int id = item.getItemId();
	    if (id != -1) {
	        int position = id + listOffset;

	        switch (item.getGroupId()) {
	        case 15: // play
	        	playTrackAt(position);
	        	handled = true;
	        	break;
	        case 16: // pause
	            // Pause acts only when the service holds this playlist and the chosen row is its
	            // current track; choosing it on any other row does nothing.
	            if (audioService != null) {
					boolean targetPlaying = 
						(playlist != null) &&
	                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
	                    playlist.isCurrentTrack(position);
	                if (targetPlaying) {
	                    audioService.prepare();
	                    audioService.setUserInitiated(true);

	                    Intent pauseIntent = new Intent(
	                            audioService.getPauseAction(),
	                            null, this, audioService.getClass());
	                    startService(pauseIntent);
	                }
	            }
	        	handled = true;
	        	break;
	        // Stop follows the same rule as pause.
	        case 17: // stop
	            if (audioService != null) {
					boolean targetPlaying = 
						(playlist != null) &&
	                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
	                    playlist.isCurrentTrack(position);
	                if (targetPlaying) {
	                    audioService.prepare();
	                    audioService.setUserInitiated(true);

	                    Intent stopIntent = new Intent(
	                            audioService.getStopAction(),
	                            null, this, audioService.getClass());
	                    startService(stopIntent);
	                }
	            }
	        	handled = true;
	        	break;
	        case 18: // rewind
	        	// Rewind resets the cache service's stored restart position to 0; for the row the
	        	// service is on, it also seeks playback to 0. The list redraws only when something
	        	// changed, so for another row with no cache service nothing happens.
	        	if ((audioService != null) && (playlist != null)) {
					boolean targetPlaying = 
	                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
	                    playlist.isCurrentTrack(position);
					
	                boolean updatedAdapter = false;
	                if (targetPlaying) {
	                    audioService.prepare();
	                    audioService.setUserInitiated(true);
	                    audioService.seekTo(0);

	                    AudioCacheService audioCacheService = this.audioCacheService; 
	                    if (audioCacheService != null) {
		                 	audioCacheService.putInt(playlist.getItemUri(position), 0);
	                    }
	                    updatedAdapter = true;
	                } else {
	                    AudioCacheService audioCacheService = this.audioCacheService; 
	                    if (audioCacheService != null) {
		                 	audioCacheService.putInt(playlist.getItemUri(position), 0);
		                 	updatedAdapter = true;
	                    }
	                }
	                
	                if (updatedAdapter) {
		                BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                if (adapter != null) {
		                    adapter.notifyDataSetChanged();
		                }	                	
	                }
	            }
	        	handled = true;
	        	break;
	        case 11: // download and play
	            // Downloading applies only to remote, non-live items. With the cache service bound
	            // the call goes straight to it. Otherwise a DOWNLOAD start intent creates the
	            // service and carries the uri with AUTOPLAY true.
	            if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position); 
	                if ((audioItem != null) &&
	                        audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
	                    if (audioCacheService != null) {
	                        audioCacheService.startDownload(audioItem.getUri(), false, true);
	                    } else {
	                        Intent downloadIntent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD",
	                                null, this, AudioCacheService.class);
	                        downloadIntent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", audioItem.getUri());
	                        downloadIntent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", true);
	                        startService(downloadIntent);
	                    }
	                }
	            }
	        	handled = true;
	        	break;
	        case 12: // download
	            // Same as download and play, except the last startDownload argument and the
	            // AUTOPLAY extra are false.
	            if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position); 
	                if ((audioItem != null) &&
	                	audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
	                    if (audioCacheService != null) {
	                        audioCacheService.startDownload(audioItem.getUri(), false, false);
	                    } else {
	                        Intent downloadIntent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD",
	                                null, this, AudioCacheService.class);
	                        downloadIntent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", audioItem.getUri());
	                        downloadIntent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
	                        startService(downloadIntent);
	                    }
	                }
	            }
	        	handled = true;
	        	break;
	        case 13: // cancel download
	            // Cancel needs the bound cache service; unlike download and delete, it has no
	            // start intent to fall back on.
	            if ((playlist != null) && (audioCacheService != null)) {
	            	AudioItem audioItem = playlist.getItem(position); 
	                if (audioItem != null) {
	                	audioCacheService.cancelDownload(audioItem.getUri());
	                }
	            }
	        	handled = true;
	        	break;
	        case 14: // stream
	            playTrackAt(position);
	        	handled = true;
	        	break;
	        case 19: // delete
	            // Delete goes to the bound cache service, or else to a DELETE start intent
	            // carrying the uri.
	            if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position); 
	                if (audioItem != null) {
                        if (audioCacheService != null) {
                        	audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                        	Intent deleteIntent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.DELETE",
                                    null, this, AudioCacheService.class);
                        	deleteIntent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", audioItem.getUri());
                        	startService(deleteIntent);
                        }
	                }
	            }
	        	handled = true;
	        	break;
			case 1: // set as ringtone
				// The ringtone, notification and alarm actions run only when the matching right
				// flag is set, but the choice is reported as handled either way.
				if (hasRingtoneRight) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // set as notification sound
				if (hasNotificationRight) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // set as alarm sound
				if (hasAlarmRight) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 6: // show track info
				// Remembers the item and shows the progress dialog; onPrepareDialog for id 3 then
				// starts loading info for trackInfoItem.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 4: // share
				// Shares this row's label rather than the current track, using the same kind of
				// plain text intent as createShareIntent.
				if (shareEnabled) {
					String trackLabel = null;
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							trackLabel = formatTrackLabel(trackItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to,
										ActivityHelper.getActivityTitle(this, activityIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			default:
				return super.onContextItemSelected(item);
	        }
	    } else {
	        handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

	/**
	 * Sets up the list screen and decides where the playlist comes from. If the playlist manager
	 * service is not loading, an expandable playlist is requested from it, and a plain one is
	 * built from resources at once. If it is already loading, only the flags are set, the spinner
	 * shows during expansion, and the playlist arrives later by broadcast. Saved state is read
	 * first because it affects that choice.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);		
		if (activityIndex == -1) {
		    // Looked up only while the index is still -1.
		    activityIndex = ActivityHelper.findActivityIndex(this);
		}
		
		boolean refreshPlaylist = true;
		
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActivityHelper.configureHomeButton(actionBar, false);
		    ActivityHelper.setupNavigationSpinner(actionBar, activityIndex);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		View bgFrostingView = findViewById(R.id.background_frosting);
	    if (bgFrostingView != null) {
	        // 0x7F333333 is an ARGB colour: dark grey at about half opacity.
	        bgFrostingView.setBackgroundColor(0x7F333333);
	    }
	    
	    if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	showStatusText(statusText);
	        }
	        progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			// While track info is showing or still loading, the stored playlist is requested with
			// a maximum age of 0 instead of one day.
			if (showingTrackInfo ||
					(trackInfoItem != null)) {
				refreshPlaylist = false;
			}
	    }
	    
		if (!Podcast2325_PlaylistManager.isLoading(this)) {
	        playlistExpandable = Playlist.isExpandable(this);
	        if (playlistExpandable) {
				needRefreshAction = true;
				// Maximum age of the stored playlist, in milliseconds
		        if (!refreshPlaylist) {
	            	startPlaylistLoad(0);
		        } else {
	            	startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
		        }
	        } else {
		        playlist = new PlaylistBuilder(this)
		    		.setName("Podcast2325/podcast_playlist_204972_2874_2325")
		    		.fromResources(this)
		    		.setExpandMode(ExpandMode.MANUAL)
		    		.setShuffleMode(getShuffleMode())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setDetailActivity("com.mivorio.dev2874.app204972.Podcast2325_Episode")
					.build();
				refreshListAdapter(lv);
	        }
		} else {
	        if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this);
	            // On a fresh start during a load, the refresh action follows expandability; after
	            // recreation the saved flags are kept.
	            needRefreshAction = playlistExpandable;
	        }
	        if (Podcast2325_PlaylistManager.isExpanding(this)) {
	            showRefreshProgress();
	        }
		}
	    
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    findViewById(R.id.contentLayout);
	    SessionTracker.onCreate();
	    ActivityInitializer.initialize(this);
	}

	/**
	 * Builds the row menu from the item's cache and playback state, adding each entry with the
	 * action as group id and the row as item id. Nothing is added for an invalid position. The
	 * download, play, stop, rewind and delete entries need the bound cache service, while track
	 * info and share are always offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if ((null != playlist) && (playlist.isValidIndex(position))) {
		    AudioItem item = playlist.getItem(position);
		    if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		    } else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		    if (audioCacheService != null) {
		    	// For remote items not yet cached, the download, cancel and stream entries depend
		    	// on the cache service's download status for the uri.
		    	if ((item != null) && item.isRemote() && (!item.isLocal()) &&
		                !audioCacheService.isCached(item.getUri())) {
		            String url = item.getUri();
		            boolean canDownload = false;
		            if (audioCacheService != null) {
		                DownloadStatus downloadStatus = audioCacheService.getState(url);
		                // Example: status QUEUED hides both download entries. Status STREAMING
		                // still allows plain download, but hides download-and-play and stream.
		                canDownload = ((downloadStatus != DownloadStatus.QUEUED) &&
		                (downloadStatus != DownloadStatus.DOWNLOADING) && (downloadStatus != DownloadStatus.DOWNLOADED) &&
		                (downloadStatus != DownloadStatus.PLAYING));
		            }
		            if (canDownload) {
		                if (audioCacheService.getState(item.getUri()) != DownloadStatus.STREAMING) {
		                    menu.add(11,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_download_and_play);
		                }
		                menu.add(12,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_download);
		            }
		            url = item.getUri();
		            boolean isDownloading = false;
		            if (audioCacheService != null) {
		                isDownloading = audioCacheService.getState(url) == DownloadStatus.DOWNLOADING;
		            }
		            if (isDownloading) {
		                menu.add(13,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_cancel_download);
		            }
		            String uri = item.getUri();
		            boolean canStream = false;
		            if (audioCacheService != null) {
		                DownloadStatus downloadStatus = audioCacheService.getState(uri);
		                canStream = ((downloadStatus != DownloadStatus.STREAMING) && (downloadStatus != DownloadStatus.DOWNLOADING) &&
		                        (downloadStatus != DownloadStatus.DOWNLOADED) && (downloadStatus != DownloadStatus.PLAYING));
		            }
		            if (canStream) {
		                menu.add(14,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_stream);
		            }
		            // Pause needs the service to be playing this row, and stop needs it playing or
		            // paused. Rewind needs a service position above 0, or, for other rows, a
		            // stored restart position above 0.
		            boolean targetPlaying =
		                    (audioService != null) &&
		                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
		                    playlist.isCurrentTrack(position);
		            if (targetPlaying && audioService.isPlaying()) {
		                menu.add(16,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_pause);
		            }
		            if (targetPlaying && (audioService.isPlaying() || audioService.isPaused())) {
		                menu.add(17,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_stop);
		                if ((audioService != null) && (audioService.getPosition() > 0)) {
		                    menu.add(18,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_rewind);
		                }
		            } else {
		                if (audioCacheService.getInt(item.getUri()) > 0) {
		                    menu.add(18,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_rewind);
		                }
		            }
		        } else {
		            // For cached or local items, play is offered unless this row is the service's
		            // current track and the playlist reports Playing. Pause, stop and rewind
		            // follow the playlist's own playback state rather than the service's.
		            boolean targetPlaying =
		                    (audioService != null) &&
		                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
		                    playlist.isCurrentTrack(position);
		            PlaybackState currentPlaybackState = playlist.getPlaybackState();
		            if (!targetPlaying || (currentPlaybackState != PlaybackState.Playing)) {
		                menu.add(15,
		                        info.position, Menu.NONE,
		                        R.string.audio_context_menu_play);
		            }
		            if (targetPlaying) {
		                if ((currentPlaybackState == PlaybackState.Playing) ||
		                        (currentPlaybackState == PlaybackState.Preparing)) {
		                    menu.add(16,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_pause);
		                }
		                if (currentPlaybackState != PlaybackState.Stopped) {
		                    menu.add(17,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_stop);
		                }
		                if ((audioService != null) && (audioService.getPosition() > 0)) {
		                    menu.add(18,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_rewind);
		                }
		            } else {
		                if (audioCacheService.getInt(item.getUri()) > 0) {
		                    menu.add(18,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_rewind);
		                }
		            }
		                	
		            if (item != null) {	                
		                // Delete is offered only for items the cache service reports as cached.
		                if (audioCacheService.isCached(item.getUri())) {
		                    menu.add(19,
		                            info.position, Menu.NONE,
		                            R.string.audio_context_menu_delete);
		                }
		            }
		        }
		    }
		    menu.add(6, info.position, Menu.NONE, R.string.track_info_dialog_title);
		    if (shareEnabled) {
		    	menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
		    }
		}
	}

	/**
	 * Builds dialogs by id: 0 is the about dialog, 2 shows the loaded track info, and 3 is the
	 * cancelable progress dialog shown while info loads. The inflated track info view is kept in
	 * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its child views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
		    break;
	    case 2:
	        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    AlertDialog alertDialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
		        .setOnCancelListener(new DialogCancelListener(this))
		        .create ();
		    dialog = alertDialog;
	        break;
	    case 3:
	        ProgressDialog progress = new ProgressDialog(this);
	        progress.setMessage(getString (R.string.getting_track_info));
	        progress.setIndeterminate(true);
	        progress.setOnCancelListener(new LoadCancelListener(this));
	        dialog = progress;
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
    }

	/**
	 * The refresh item reference is kept only when the refresh action is needed, and a spinner
	 * requested before the menu existed is applied now. With the share menu enabled, the share
	 * action provider gets an intent built from the state at the moment the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityHelper.inflateOptionsMenu(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info task, forgets the item being loaded and drops the service and
	 * frosting image references.
	 */
	@Override
	protected void onDestroy() {
		SessionTracker.onDestroy();
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (currentTask != null) {
		    currentTask.cancel(true);
		    currentTask = null;
		}
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	/**
	 * Opens the episode screen for the tapped row, passing the index and the whole playlist.
	 * Negative positions open nothing. FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in
	 * the task by closing the activities above it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int targetPosition = position + listOffset;
		if (targetPosition >= 0) {
			Intent trackIntent = new Intent(this, Podcast2325_Episode.class);
			trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackIntent.putExtra("TRACK_INDEX", targetPosition);
			trackIntent.putExtra("PLAYLIST", playlist);
			startActivity(trackIntent);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items not handled here, including the repeat choices when there is no playlist, go to
	 * ActivityHelper and then to the superclass; all other items return true.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
	        if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.refresh:
			// Saves the scroll position first so it can be restored when the list is refreshed.
			savePlaybackPreferences();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		case R.id.repeat_mode_off:
	        if (playlist != null) {
	            setRepeatMode(RepeatMode.OFF, null);
	        } else {
	            handled = false;
	        }
	        break;
		case R.id.repeat_mode_single:
	        if (playlist != null) {
	            setRepeatMode(RepeatMode.ONE_TRACK, null);
	        } else {
	        	handled = false;
	        }
	        break;
		case R.id.repeat_mode_all:
	        if (playlist != null) {
	            setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        } else {
	        	handled = false;
	        }
	        break;
		case R.id.goto_current_track:
			// Opening the current track needs the service to hold this playlist and the playlist
			// to have a current track; otherwise a toast says there is none.
			if ((playlist != null) &&
					(audioService != null)) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		        int currentTrack = playlist.getCurrentTrack();
		        if (!isPlaying || (currentTrack == -1)) {
		        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		        } else {
					Intent trackIntent = new Intent(this, Podcast2325_Episode.class);
					trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					trackIntent.putExtra("TRACK_INDEX", currentTrack);
					trackIntent.putExtra("PLAYLIST", playlist);
					startActivity(trackIntent);
		        }
		    } else {
		        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    }
			break;
		default:
		    handled = false;
		    break;
		}
		if (!handled) {
	        if (!ActivityHelper.handleOptionsItemSelected(this, item)) {
	            return super.onOptionsItemSelected(item);
	        }
		}
		return true; 
	}

	/**
	 * Saving preferences here keeps list position, playback state and current track when the user
	 * leaves the screen.
	 */
	@Override
    protected void onPause() {
	    SessionTracker.beforePause();
		SessionTracker.onPause();
		super.onPause();
		savePlaybackPreferences();
		retainingConfig = false;
	}
	
	/**
	 * For id 2, each track info row is filled from the stored fields. A non-empty value shows its
	 * heading, divider line and text; a null or empty one hides all three; a missing title shows
	 * track_has_no_title. For id 3, the background load for trackInfoItem starts: a StreamInfoTask
	 * on the uri for live streams, a MetadataLoadTask on the asset file for assets, and a
	 * PlaybackLoadTask on the uri otherwise.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView valueView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (valueView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        valueView.setText(trackInfoTitle);
                    } else {
                        valueView.setText(this.getString (R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (valueView != null) {
                    	valueView.setText(trackInfoArtist);
                    	valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (valueView != null) valueView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (valueView != null) {
                    	valueView.setText(trackInfoAlbum);
                    	valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (valueView != null) valueView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (valueView != null) {
                    	valueView.setText(trackInfoYear);
                    	valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (valueView != null) valueView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (valueView != null) {
                    	valueView.setText(trackInfoShoutcast);
                    	valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (valueView != null) valueView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (valueView != null) {
                    	valueView.setText(trackInfoDescription);
                    	valueView.setVisibility(View.VISIBLE);
                    	// Restoring the scroll is posted to the scroll view so it runs after this
                    	// pass. It is set up only when there is a description.
                    	ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToOffsetTask(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (valueView != null) valueView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
            	if (item.getTrackType().isLiveStream()) {
            		trackInfoItem = item;
            		StreamInfoTask task = new StreamInfoTask(new MetadataLoadListener(this, item));
            		currentTask = task;
            		task.execute(item.getUri());
           		} else {
            		trackInfoItem = item;
            		PlaybackLoadListener listener = new PlaybackLoadListener(this, item);
            		if (item.isAsset()) {
            			MetadataLoadTask task = new MetadataLoadTask(listener);
            			currentTask = task;
            			try {
                            String fileName = item.getUri();
                            String folder = playlist.getFolder();
                            // Asset paths are taken relative to the playlist folder when one is
                            // set: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
            				task.execute(getAssets().openFd(fileName));
            			} catch (IOException ioe) {
            				// If the asset cannot be opened, the load is abandoned and the reset
            				// is posted rather than run inside dialog preparation.
            				ioe.printStackTrace();
            				currentTask = null;
            				trackInfoItem = null;
            		        if (handler != null) {
            		        	handler.post(new MetadataResetTask(this, item));
            		        }
            			}
            		} else {
                		PlaybackLoadTask task = new PlaybackLoadTask(listener);
                		currentTask = task;
                		task.execute(item.getUri());
            		}
            	}
            } else {
	            // With no item to load, the error toast is posted to run after preparation.
	            if (handler != null) {
	            	handler.post(new LoadErrorToastTask(this));
	            }
	        }
	    }
	}

	/**
	 * Shows the go-to-current-track item under the same rule onOptionsItemSelected applies: the
	 * service holds this playlist and the playlist has a current track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if ((playlist != null) &&
            		(audioService != null)) {
    			boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
    	        int currentTrack = playlist.getCurrentTrack();
    			currentTrackItem.setVisible(isPlaying && (currentTrack != -1));
            } else{
                currentTrackItem.setVisible(false);
            }
        }
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, repeats the step the manager's status calls for. EXPANDED
	 * expands again, SAVED reloads a stored copy up to a day old, and any other status does
	 * nothing.
	 */
	@Override
    protected void onRestart() {
	    super.onRestart();
	    if (playlistExpandable) {
		    SessionTracker.onRestart();
	        CacheStatus cacheStatus = Podcast2325_PlaylistManager.getStatus(this);
            if (cacheStatus == CacheStatus.EXPANDED) {
                expandPlaylist();
            } else if (cacheStatus == CacheStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	    savedListState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * The list state saved across recreation is applied here rather than in
	 * onRestoreInstanceState, and only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
			// Restore previous view's state
            getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
	    SessionTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back. The
	 * dialog's scroll is captured only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

		// Only an item whose info is still loading is saved. On restore, its presence makes
		// onCreate request the stored playlist with a maximum age of 0.
		if (trackInfoItem != null) {
		    savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
		    View scrollView = trackInfoView.findViewById(R.id.scrollview);
		    if (scrollView != null) {
		        trackInfoScrollY = scrollView.getScrollY();
		        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four broadcast receivers. Each bind and
	 * registration is guarded by its flag or by a null receiver field, so a repeated onStart adds
	 * nothing twice. onStop undoes every one and clears the fields.
	 */
	@Override    
	protected void onStart() {
	    super.onStart();
	    
	    SessionTracker.onStart(this);
	    
	    ActionBar actionBar = getSupportActionBar();
	    ActivityHelper.selectNavigationItem(actionBar, activityIndex);
	    
	    playMode = PodcastPreferences.getDefaultPlayMode(this);
	    
	    bindAudioServiceIfNeeded();

	    if (!audioCacheBound && !audioCacheBinding) {
	        audioCacheBinding = true;
	        Intent cacheIntent = new Intent("com.mivorio.dev2874.app204972.AudioCache.action.START", null, this, AudioCacheService.class);
	        bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
	    }
	    if (audioCacheReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new PodcastAudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	            registerReceiver(audioCacheReceiver, filter);
	        }
	    }
	    if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev2874.app204972.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev2874.app204972.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev2874.app204972.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev2874.app204972.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev2874.app204972.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new PodcastAudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
	    }
	    if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev2874.app204972.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev2874.app204972.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new PodcastSetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, filter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PodcastPlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, filter);
	        }
	    }
	}

	/**
	 * Releases what onStart set up. The playlist is saved first unless a save is already running.
	 * The adapter's cache reference is cleared before the cache service is unbound, so the list no
	 * longer holds the unbound service. View references are dropped so they are looked up again
	 * after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Only an expandable playlist is written back to the JSON file.
		if (playlistExpandable &&
				!Podcast2325_PlaylistManager.isSaving(this)) {
		    savePlaylistToFile();
		}
		
		if (loadTask != null) {
		    loadTask.cancel(true);
		    loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false; 
		}

		ItemListAdapter adapter = (ItemListAdapter) getListAdapter();
		if (adapter != null) {
		    adapter.setCache(null);
		}
		if (audioCacheBound) {
		    unbindService(audioCacheConnection);
		    audioCacheBound = false;
		    audioCacheBinding = false;
		}

		if (audioCacheReceiver != null) {
		    unregisterReceiver(audioCacheReceiver);
		    audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
		    unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
		    unregisterReceiver(setRingtoneReceiver);
		    setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
		    unregisterReceiver(playlistManagerReceiver);
		    playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
	    SessionTracker.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}

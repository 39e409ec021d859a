/*
 * Binds the episode screen to the audio playback service and reconciles the two playlists. If the
 * episode has a playlist, it hands it to an empty or idle service, or adopts the service's
 * instance when they match, then blinks the time label if playback is paused on this track. If it
 * has none, it adopts the service's playlist when the service reports player type 2 and the
 * playlist names this activity as owner. Disconnect clears both the bound flag and the service
 * reference.
 */
package com.mivorio.dev2874.app204972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection
    implements ServiceConnection
{
    final Podcast2325_Episode episode;

    EpisodeServiceConnection(Podcast2325_Episode podcast)
    {
        this.episode = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null)
        {
            episode.audioServiceBound = true;
            // Progress is drawn as soon as the service is known, before the playlists are
            // reconciled.
            episode.updateProgressDisplay();
            if (episode.playlist != null)
            {
                Playlist audioServicePlaylist = episode.audioService.getPlaylist();
                if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0))
                {
                    // the service has nothing queued, so hand it this episode's playlist
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.prepare();
                }
                else
                {
                    if (episode.playlist.matches(audioServicePlaylist))
                    {
                        // The episode takes the service's instance, so both refer to one playlist
                        // object.
                        episode.playlist = audioServicePlaylist;
                    }
                    else
                    {
                        PlaybackState playbackState = audioServicePlaylist.getPlaybackState();
                        // A service that is preparing, playing or paused keeps its playlist, and
                        // the episode keeps its own non-matching one.
                        if ((playbackState != PlaybackState.Preparing) && (playbackState != PlaybackState.Playing) && (playbackState != PlaybackState.Paused))
                        {
                            // replace the service's playlist only while it is not in use
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.prepare();
                        }
                    }
                }
                // The menu is rebuilt after any of the three outcomes above.
                episode.invalidateOptionsMenu();
                // The time label blinks only for a paused service on this track whose current
                // item matches.
                if(episode.audioService != null && episode.playlist.getCurrentTrack() == episode.trackIndex && episode.audioService.getState() == PlaybackState.Paused)
                {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if(item != null && item.isSameAs(episode.audioService.getCurrentItem()))
                    {
                        episode.startTimeBlink();
                    }
                }
            }
            else
            {
                // adopt the service's playlist when it belongs to this activity
                Playlist audioServicePlaylist = episode.audioService.getPlaylist();
                // Adoption needs a non-empty playlist, player type 2, and an owner match by class name or
                // package.
                if ((audioServicePlaylist != null) && (audioServicePlaylist.size() > 0) && (episode.audioService.getPlayerType() == 2))
                {
                    String className = episode.getClass().getName();
                    // Either test is enough: the class name equals the playlist's class name, or
                    // it contains the playlist's owner package.
                    if ((className.equals(audioServicePlaylist.getClassName())) || (className.contains(audioServicePlaylist.getOwnerPackage())))
                    {
                        episode.playlist = audioServicePlaylist;
                        // showTrack gets the service's current track index, so the screen moves to
                        // the queued track.
                        episode.showTrack(episode.playlist.getCurrentTrack());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}

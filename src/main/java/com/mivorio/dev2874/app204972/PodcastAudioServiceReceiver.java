/*
 * Mirrors audio service broadcasts onto the Podcast2325 screen, but only while that screen's
 * playlist is the one playing. A state change redraws the list. A position update moves the seek
 * bar and the current-time label. An error goes to the status text. The other actions are matched
 * and ignored.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class PodcastAudioServiceReceiver extends BroadcastReceiver {
    final Podcast2325 activity;

    public PodcastAudioServiceReceiver(Podcast2325 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped entirely, so this screen never shows their
        // position or errors.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev2874.app204972.broadcast.STATE_CHANGED".equals(action)) {
            	intent.getStringExtra("com.mivorio.dev2874.app204972.extra.STATE");
            	intent.getIntExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2874.app204972.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is not shown at all, including the time text.
                if (activity.seekBar != null) {
                    // The position is in milliseconds, as formatMillis expects; for example 75000
                    // sets the bar to 75000 and shows "1:15".
                    int pos = intent.getIntExtra("com.mivorio.dev2874.app204972.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.showCurrentTime(TimeFormat.formatMillis(pos));
                }
            } else if ("com.mivorio.dev2874.app204972.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev2874.app204972.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev2874.app204972.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    activity.showStatusText(errorMsg);
                }
            }
        }
    }
}

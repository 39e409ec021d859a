/*
 * Listens for the ringtone service's set and error broadcasts for the Podcast2325 screen, and
 * takes no action on either one.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastSetRingtoneReceiver extends BroadcastReceiver {
    final Podcast2325 activity;

    public PodcastSetRingtoneReceiver(Podcast2325 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev2874.app204972.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev2874.app204972.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

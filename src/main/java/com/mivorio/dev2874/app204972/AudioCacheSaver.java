/*
 * Runs on an IntentService worker and writes the map's items as a count followed by key, position,
 * status name, loaded flag and source for each entry. This is the layout AudioCacheLoader reads
 * back. The file is opened MODE_PRIVATE without append, so each save replaces the previous
 * contents.
 */
package com.mivorio.dev2874.app204972;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the audio cache map it is given to a private file and broadcasts SAVED or ERROR with the
 * file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	private void broadcast(String action, String fileName) {
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev2874.app204972.extra.AUDIO_CACHE");
		try {
			DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				out.writeInt(cache.items.size());
				for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
					CacheItem item = entry.getValue();
					out.writeUTF(entry.getKey());
					out.writeInt(item.position);
					// A null status is written as an empty string, which the loader turns back
					// into null.
					out.writeUTF((item.status != null) ? item.status.name() : "");
					out.writeBoolean(item.isLoaded);
					out.writeUTF(item.source);
				}
			} finally {
				out.close();
			}
			// SAVED goes out only after close has returned, so a failure while flushing on close
			// still reaches the catch and reports ERROR.
			broadcast("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.SAVED", fileName);
		} catch (IOException e) {
			e.printStackTrace();
			broadcast("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.ERROR", fileName);
		}
	}
}

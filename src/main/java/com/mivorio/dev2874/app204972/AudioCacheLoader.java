/*
 * Runs on the IntentService worker thread and handles one intent at a time. It reads the
 * count-prefixed records that AudioCacheSaver writes, field by field in the same order, and
 * rebuilds a CacheItem from each record. It always broadcasts a map and the file name, and
 * AudioCacheLoaderReceiver uses that name to match the result to the load it is waiting for.
 */
package com.mivorio.dev2874.app204972;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from a private file and broadcasts LOADED with the map, or ERROR. A
 * file that does not exist yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
		Intent broadcast = new Intent("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
		AudioCacheMap cache = new AudioCacheMap();
		try {
			DataInputStream in = new DataInputStream(openFileInput(fileName));
			try {
				// The leading int is the record count, so a zero or negative count gives an empty
				// map.
				for (int i = in.readInt(); i > 0; i--) {
					String key = in.readUTF();
					CacheItemBuilder builder = new CacheItemBuilder();
					builder.position = in.readInt();
					String statusName = in.readUTF();
					// An empty name stands for a null status, because the saver writes a null
					// status as "".
					builder.status = (statusName.length() > 0) ? DownloadStatus.valueOf(statusName) : null;
					builder.isLoaded = in.readBoolean();
					builder.source = in.readUTF();
					cache.items.put(key, builder.build());
				}
			} finally {
				// Closed in finally, so the stream is also closed when a read fails partway.
				in.close();
			}
		} catch (FileNotFoundException e) {
			// nothing saved yet: the cache starts empty
		} catch (IOException e) {
			e.printStackTrace();
			broadcast.setAction("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.ERROR");
		}
		// The map also goes out with ERROR and holds the records read before the failure, but the
		// receiver ignores it in that case.
		broadcast.putExtra("com.mivorio.dev2874.app204972.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}

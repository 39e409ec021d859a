/*
 * Converts a Playlist to JSON for saving and reads such JSON back into a PlaylistBuilder. save
 * writes the playlist given to the constructor. load, on a serializer made without a playlist,
 * reads the named file, fills id, timestamp and builder, and moves state from RUNNING to DONE or
 * ERROR. Only the id, class name, title, description, play mode, timestamp and each track's fields
 * are stored, so the other modes come back as the builder defaults.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a playlist to, and reads it from, a JSON file in the app's private files. state may be
 * set to CANCELLED from another thread; a running load then stops between tracks.
 */
final class PlaylistSerializer {

	volatile SerializerState state = SerializerState.PENDING;
	String id;
	long timestamp;
	/**
	 * The playlist read by load, built by new Playlist(serializer, context).
	 */
	PlaylistBuilder builder;
	private Playlist playlist;

	PlaylistSerializer() {
	}

	PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		id = playlist.getId();
		timestamp = playlist.getTimestamp();
	}

	boolean isCancelled() {
		return state == SerializerState.CANCELLED;
	}

	/**
	 * Throws FileNotFoundException when no playlist was saved under the name. A file that is not
	 * a playlist leaves the state ERROR.
	 */
	void load(Context context, String name) throws IOException {
		// A serializer cancelled before load starts reads nothing and leaves builder null.
		if (isCancelled()) {
			return;
		}
		state = SerializerState.RUNNING;
		InputStream in = context.openFileInput(name);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		try {
			// Any missing key or wrong value type raises JSONException, which ends in state ERROR
			// with builder left unset.
			JSONObject json = new JSONObject(text.toString("UTF-8"));
			id = json.getString("id");
			timestamp = json.getLong("timestamp");
			PlaylistBuilder loaded = new PlaylistBuilder(id, json.getString("className"))
					.setTitle(json.getString("title"))
					.setDescription(json.getString("description"))
					.setPlayMode(PlaybackMode.valueOf(json.getString("playMode")))
					.setTimestamp(timestamp);
			JSONArray tracks = json.getJSONArray("items");
			for (int i = 0; i < tracks.length(); i++) {
				// Cancellation is checked before each track; returning here leaves builder null
				// and the state as the cancelling thread set it.
				if (isCancelled()) {
					return;
				}
				JSONObject track = tracks.getJSONObject(i);
				AudioItemBuilder item = new AudioItemBuilder();
				item.uri = track.getString("uri");
				item.title = track.getString("title");
				item.artist = track.getString("artist");
				item.sourceType = SourceType.valueOf(track.getString("sourceType"));
				item.album = track.getString("album");
				item.genre = track.getString("genre");
				item.artUrl = track.getString("artUrl");
				item.durationMs = track.getInt("durationMs");
				item.description = track.getString("description");
				item.date = track.getString("date");
				loaded.items.add(item.build());
			}
			// builder is assigned only after every track is read, so a caller never sees a partly
			// filled list.
			builder = loaded;
			state = SerializerState.DONE;
		} catch (JSONException e) {
			e.printStackTrace();
			state = SerializerState.ERROR;
		}
	}

	/**
	 * The keys written here must match those load reads, and the text is UTF-8 to match load's
	 * decoding.
	 */
	void save(DataOutputStream out) throws IOException {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("timestamp", timestamp);
			json.put("className", playlist.getClassName());
			json.put("title", playlist.getTitle());
			json.put("description", playlist.getDescription());
			json.put("playMode", playlist.getPlayMode().name());
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				JSONObject track = new JSONObject();
				track.put("uri", item.uri);
				track.put("title", item.title);
				track.put("artist", item.artist);
				track.put("sourceType", item.sourceType.name());
				track.put("album", item.album);
				track.put("genre", item.genre);
				track.put("artUrl", item.artUrl);
				track.put("durationMs", item.durationMs);
				track.put("description", item.description);
				track.put("date", item.date);
				tracks.put(track);
			}
			json.put("items", tracks);
			out.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			// JSON errors are rethrown as IOException, so callers handle one failure type.
			throw new IOException(e.toString());
		}
	}
}

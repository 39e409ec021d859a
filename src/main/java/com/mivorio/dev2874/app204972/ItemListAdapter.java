/*
 * Supplies the podcast list rows from the current Playlist and CacheStore. Either one may be
 * swapped later, and each swap calls notifyDataSetChanged so the list redraws. With no playlist
 * the list is empty; with no cache every row shows an empty status line.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the podcast list: the track's title and, below it, its status in the cache, which
 * also holds the playing, paused and streaming marks of the current track.
 */
final class ItemListAdapter extends BaseAdapter {

	private final Context context;
	private Playlist playlist;
	private CacheStore cache;

	ItemListAdapter(Context context, Playlist playlist, CacheStore cache) {
		this.context = context;
		this.playlist = playlist;
		this.cache = cache;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCache(CacheStore cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position, so ids refer to different tracks once the playlist is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is; both text views are set on every call, so no old text
		// remains.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		AudioItem item = getItem(position);
		String status = "";
		if (cache != null) {
			DownloadStatus state = cache.getState(item.getUri());
			// NONE shows as an empty second line rather than a label.
			if (state != DownloadStatus.NONE) {
				status = state.getLabel(context);
			}
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(status);
		return row;
	}
}

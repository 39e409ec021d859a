/*
 * An immutable cache entry, built either from a CacheItemBuilder or from a Parcel. The Parcel
 * fields come in a fixed order: position int, status name or null, loaded flag as an int, then
 * source string. writeToParcel and the Parcel constructor must change together.
 */
package com.mivorio.dev2874.app204972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: saved position, state, whether the file is in the cache, and its local path.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	final int position;
	final DownloadStatus status;
	final boolean isLoaded;
	final String source;

	CacheItem(CacheItemBuilder builder) {
		position = builder.position;
		status = builder.status;
		isLoaded = builder.isLoaded;
		source = builder.source;
	}

	CacheItem(Parcel in) {
		position = in.readInt();
		String statusName = in.readString();
		// Status travels by enum name, so a null name stays null, but an unknown name makes
		// valueOf throw.
		status = (statusName != null) ? DownloadStatus.valueOf(statusName) : null;
		isLoaded = in.readInt() != 0;
		source = in.readString();
	}

	public static CacheItem empty() {
		return new CacheItemBuilder().build();
	}

	/**
	 * Complete means only that the file is loaded; the status is not looked at.
	 */
	public boolean isComplete() {
		return isLoaded;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeString((status != null) ? status.name() : null);
		dest.writeInt(isLoaded ? 1 : 0);
		dest.writeString(source);
	}
}

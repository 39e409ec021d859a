/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel and allocates typed arrays.
 */
package com.mivorio.dev2874.app204972;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	public AudioCacheMap createFromParcel(Parcel source) {
		return new AudioCacheMap(source);
	}

	@Override
	public AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}

}

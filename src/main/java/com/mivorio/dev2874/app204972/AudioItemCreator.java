package com.mivorio.dev2874.app204972;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem> {

	@Override
	public AudioItem createFromParcel(Parcel source) {
		// The byte argument selects the parcel-reading AudioItem constructor.
		return new AudioItem(source, (byte) 0);
	}

	@Override
	public AudioItem[] newArray(int size) {
		return new AudioItem[size];
	}

}

/*
 * Parcelable.Creator for Playlist. createFromParcel builds a Playlist from the parcel, and
 * newArray returns an empty Playlist array of the requested size.
 */
package com.mivorio.dev2874.app204972;

import android.os.Parcel;

final class PlaylistCreator
    implements android.os.Parcelable.Creator
{
	
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Playlist[size];
    }
}

/*
 * Receives file metadata for one audio item, removes dialog 3 and shows the metadata in dialog 2.
 * Artist, album and year come from the metadata, or are blank when it is null. The stream field is
 * cleared in both cases.
 */
package com.mivorio.dev2874.app204972;

final class PlaybackLoadListener
    implements TrackMetadataListener
{
    PlaybackLoadListener(Podcast2325 podcast, AudioItem currentAudioItem)
    {
        this.podcast = podcast;
        this.item = currentAudioItem;
    }

    final AudioItem item;

    final Podcast2325 podcast;

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        Podcast2325.resetTrackInfo(podcast);
        podcast.trackInfoTitle = item.getTitle();
        if (metadata != null)
        {
            // Values are copied as returned, so a null field from the metadata is not replaced by
            // an empty string.
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        }
        else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast2325.refreshTrackInfoViews(podcast);
        podcast.showingTrackInfo = true;
        Podcast2325.prepareTrackInfoDialog(podcast);
        podcast.showDialog(2);
    }
}

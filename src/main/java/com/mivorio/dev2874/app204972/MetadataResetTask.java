/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and description, with the artist,
 * album, year and stream fields cleared.
 */
package com.mivorio.dev2874.app204972;

final class MetadataResetTask
    implements Runnable
{
    final Podcast2325 podcast;
    final AudioItem item;

    MetadataResetTask(Podcast2325 activity, AudioItem currentItem)
    {
        this.podcast = activity;
        this.item = currentItem;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Podcast2325.resetTrackInfo(podcast);
        // Unlike the listeners, this task calls prepareTrackInfoDialog before the fields are
        // filled and before showingTrackInfo is set.
        Podcast2325.prepareTrackInfoDialog(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast2325.refreshTrackInfoViews(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}

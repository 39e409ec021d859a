/*
 * Receives stream metadata for one audio item, fills the activity's track-info fields from it,
 * then removes dialog 3 and shows dialog 2. With null or empty metadata, only the item's title and
 * description are shown. Otherwise the title gains the stream's song title, and a block of status,
 * listener and bitrate lines is added.
 */
package com.mivorio.dev2874.app204972;

final class MetadataLoadListener
    implements StreamInfoListener
{
    MetadataLoadListener(Podcast2325 activity, AudioItem item)
    {
        this.podcast = activity;
        this.item = item;
    }

    final AudioItem item;

    final Podcast2325 podcast;

    @Override
    public final void onResult(StreamInfo streamInfo)
    {
        podcast.removeDialog(3);
        Podcast2325.resetTrackInfo(podcast);
        // Both null and the object returned by StreamInfo.empty(), compared by reference, take the
        // plain branch and return early.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty()))
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
            podcast.trackInfoDescription = item.getDescription();
            Podcast2325.refreshTrackInfoViews(podcast);
            podcast.showingTrackInfo = true;
            Podcast2325.prepareTrackInfoDialog(podcast);
            podcast.showDialog(2);
            return;
        }
        // The platform line separator stacks the song title and the status lines.
        String lineSeparator = System.getProperty("line.separator");
        // The song title is added after a blank line only when it is non-empty.
        if (streamInfo.getSongTitle().length() > 0)
            podcast.trackInfoTitle = (item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle());
        else
            podcast.trackInfoTitle = item.getTitle();
        String status;
        // Any non-zero online status counts as online.
        if (streamInfo.getOnlineStatus() != 0)
            status = podcast.getString(R.string.metadata_status_online);
        else
            status = podcast.getString(R.string.metadata_status_offline);
        // Builds five lines joined by the line separator: online status, current and total
        // listeners, peak, maximum, and bitrate, each formatted from a string resource. For
        // example, 5 listeners of 40 fill metadata_current_listeners with the arguments 5 and 40.
        podcast.trackInfoShoutcast = (status + lineSeparator + podcast.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getListeners()), Integer.valueOf(streamInfo.getTotalListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) }));
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast2325.refreshTrackInfoViews(podcast);
        // The ending matches the empty branch: set the flag, prepare the dialog, then show dialog
        // 2.
        podcast.showingTrackInfo = true;
        Podcast2325.prepareTrackInfoDialog(podcast);
        podcast.showDialog(2);
    }
}

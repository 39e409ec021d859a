package com.mivorio.dev2874.app204972;

/**
 * Fills the track info dialog from stream info loaded for one item.
 */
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
    public final void onResult(StreamInfo paramStreamInfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown with the results.
        podcast.removeDialog(3);
        Podcast2325.resetTrackInfo(podcast);
        // Null and the StreamInfo.empty() value both fall back to the item's own title and
        // description. The empty check is by identity, not equals.
        if ((paramStreamInfo == null) || (paramStreamInfo == StreamInfo.empty()))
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
        // The platform line separator stacks the description and the status lines.
        String lineSeparator = System.getProperty("line.separator");
        // The description is added after a blank line only when it is non-empty.
        if (paramStreamInfo.getDescription().length() > 0)
            podcast.trackInfoTitle = (item.getTitle() + lineSeparator + lineSeparator + paramStreamInfo.getDescription());
        else
            podcast.trackInfoTitle = item.getTitle();
        String str;
        // Any non-zero online status counts as online.
        if (paramStreamInfo.getOnlineStatus() != 0)
            str = podcast.getString(R.string.metadata_status_online);
        else
            str = podcast.getString(R.string.metadata_status_offline);
        // Five lines: status, current and total listeners, peak, max, bitrate.
        podcast.trackInfoShoutcast = (str + lineSeparator + podcast.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getListeners()), Integer.valueOf(paramStreamInfo.getTotalListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) }) + lineSeparator + podcast.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // Views are refreshed and the flag is set before the dialog is prepared and shown.
        Podcast2325.refreshTrackInfoViews(podcast);
        podcast.showingTrackInfo = true;
        Podcast2325.prepareTrackInfoDialog(podcast);
        podcast.showDialog(2);
    }
}

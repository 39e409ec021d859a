/*
 * Reads a track's tags off the main thread: doInBackground opens the first AssetFileDescriptor
 * argument in a MediaMetadataRetriever, maps its tags to TrackMetadata and always releases the
 * retriever, and onPostExecute hands the result to the listener on the main thread. Any failure
 * yields TrackMetadata.empty() rather than an exception. The Cancelable contract is met by
 * AsyncTask's own cancel(boolean). Cancelling drops the listener, so a cancelled load reports
 * nothing.
 */
package com.mivorio.dev2874.app204972;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends
        AsyncTask<AssetFileDescriptor, Void, TrackMetadata>
        implements CancelableLoader {

    private TrackMetadataListener listener;

    public MetadataLoadTask(TrackMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(AssetFileDescriptor... args) {

        // Default result when there is no descriptor or extraction throws.
        TrackMetadata metadata = TrackMetadata.empty();

        // Only the first argument is read, so execute must be given at least one (possibly null)
        // descriptor.
        if (args[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor res = args[0];
                // Offset and length restrict reading to the asset's region of the underlying file.
                retriever.setDataSource(res.getFileDescriptor(),
                        res.getStartOffset(), res.getLength());

                metadata = read(retriever);
            }

            catch (java.lang.IllegalArgumentException ie) {
                ie.printStackTrace();
            } catch (java.lang.RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever's resources are freed on success and on
                    // failure alike.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return metadata;
    }

    /**
     * The tags of the retriever's source; PlaybackLoadTask reads remote files the same way.
     */
    static TrackMetadata read(MediaMetadataRetriever retriever) {
        // Each tag may be null; artist falls back to album artist, so a file whose artist tag is
        // missing but whose album artist is "X" gets artist "X".
        return new TrackMetadataBuilder().setTitle(
                        retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist((retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)))
                        .setAlbum(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancelled.
     */
    @Override
    protected void onCancelled() {
        // Allow GC of the listener
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // Both checks guard against delivering after a cancel or to a cleared listener.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}

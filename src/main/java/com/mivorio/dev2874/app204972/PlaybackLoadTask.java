/*
 * Loads track metadata in the background: the task is executed with the url as its first argument,
 * and doInBackground fills a TrackMetadata through MetadataLoadTask.read. onPostExecute delivers
 * the result unless the task was cancelled. Cancellation drops the listener reference, so a
 * cancelled task never calls back.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file off the main thread and hands them to the listener on the
 * main thread, as MetadataLoadTask does for assets.
 */
public final class PlaybackLoadTask extends AsyncTask<String, Void, TrackMetadata>
        implements CancelableLoader {

    private TrackMetadataListener listener;

    public PlaybackLoadTask(TrackMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... args) {
        TrackMetadata metadata = TrackMetadata.empty();
        // A null url skips the retriever and yields TrackMetadata.empty().
        if (args[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A source the retriever cannot open throws a RuntimeException, which leaves
                // metadata empty rather than failing the task.
                retriever.setDataSource(args[0], new HashMap<String, String>());
                metadata = MetadataLoadTask.read(retriever);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // release runs after a failure too, so the retriever is freed on every path.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return metadata;
    }

    @Override
    protected void onCancelled() {
        // Allow GC of the listener
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}

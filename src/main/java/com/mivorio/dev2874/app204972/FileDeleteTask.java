/*
 * An AsyncTask whose doInBackground deletes the paths and whose onPostExecute hands the combined
 * result to the listener on the main thread.
 */
package com.mivorio.dev2874.app204972;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and reports whether all of them were deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteResultListener listener;

	FileDeleteTask(DeleteResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			// Uses &= rather than && so every file is still attempted after one fails; with no
			// paths the result stays true.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onDeleteResult(deleted);
	}
}

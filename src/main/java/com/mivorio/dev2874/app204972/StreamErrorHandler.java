/*
 * Handles a stream check result for AudioService, turning a missing, empty or offline stream into
 * a reported error and otherwise resetting the player and scheduling the deferred task.
 */
package com.mivorio.dev2874.app204972;

final class StreamErrorHandler implements StreamInfoListener {
	final AudioService service;

	StreamErrorHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public void onResult(StreamInfo streamInfo) {
		// The empty result is matched by identity, so only that shared instance counts as empty.
		if (streamInfo == null || (streamInfo == StreamInfo.empty())) {
			this.service.reportError(
				this.service.getString(R.string.error_accessing_audio_file));
			return;
		}

		if (!streamInfo.isOnline()) {
			this.service.reportError(
				this.service.getString(R.string.shoutcast_stream_offline));
			return;
		}

		// When no stop was requested, the deferred task is queued for 100 ms later, then the
		// player is reset, the state set to Stopped and listeners notified; a requested stop is
		// reported as an access error instead.
		if (!this.service.stopRequested) {
			this.service.handler.postDelayed(this.service.deferredTask, 100L);
			this.service.playerController.reset();
			this.service.playbackState = PlaybackState.Stopped;
			this.service.notifyStateChanged();
		} else {
			this.service.reportError(
				this.service.getString(R.string.error_accessing_audio_file));
		}
	}
}

/*
 * Handles a stream metadata result for AudioService: it updates the current item's title when a
 * new one arrives, schedules the next poll, and otherwise falls back to the fallback source.
 */
package com.mivorio.dev2874.app204972;

final class StreamResultHandler implements StreamInfoListener {
	final AudioService service;

	StreamResultHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public void onResult(StreamInfo streamInfo) {
		// Marks the request finished before anything else, including on the empty and fallback
		// paths.
		this.service.onStreamInfoTaskFinished();

		if (streamInfo != null && (streamInfo != StreamInfo.empty())) {
			String title = streamInfo.getSongTitle();

			if (title != null && !"".equals(title)) {
				// The item is rebuilt and the notification refreshed only when the title differs,
				// so repeated polls with the same song cause no update.
				if (this.service.currentItem == null || !title.equals(this.service.currentItem.getTitle())) {
					AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
					builder.title = title;
					this.service.currentItem = builder.build();
					this.service.updateNotification(this.service.buildNotification());
					this.service.notifyItemChanged();
				}

				// The poll interval depends on whether the device is on a mobile network.
				long pollDelay = NetworkUtil.isOnMobileNetwork(this.service) ?
					AudioService.streamInfoIntervalMobile : AudioService.streamInfoIntervalDefault;

				this.service.scheduleStreamInfoRequest(this.service.currentItem.getUri(), pollDelay);
				return;
			}
		}

		// Reached for null, empty or titleless results; without a fallback source no further
		// request is made.
		if (this.service.fallbackSource != null) {
			this.service.requestStreamMetadata(this.service.fallbackSource.getUri());
		}
	}
}

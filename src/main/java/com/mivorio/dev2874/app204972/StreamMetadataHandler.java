/*
 * Handles each stream metadata result for AudioService. It takes the primary title, or else the
 * fallback, and rebuilds the current item, notification and listeners only when the title changes.
 * It then marks the metadata task finished, schedules the next request after a poll or retry delay
 * chosen by network type, and finally reports the result as handled. It reads and writes the
 * service's currentItem and metadataRetryCount directly.
 */
package com.mivorio.dev2874.app204972;

final class StreamMetadataHandler implements MetadataListener {
	final AudioService service;

	StreamMetadataHandler(AudioService service) {
		this.service = service;
	}
	
	@Override
	public void onMetadata(String primaryTitle, String fallbackTitle) {
		boolean onMobile = NetworkUtil.isOnMobileNetwork(this.service);
		// Poll delay for a usable primary title; the fallback path replaces it with the retry
		// interval.
		long baseDelay = onMobile ? AudioService.metadataPollIntervalMobile : AudioService.metadataPollIntervalDefault;
		// Floor of 10000 ms: a configured interval of 5000 ms is raised to 10000 ms.
		if (baseDelay < 10000L) {
			baseDelay = 10000L;
		}

		// The title "unspecified", in any letter case, is treated the same as a missing title.
		if (primaryTitle != null && !"".equals(primaryTitle) &&
			!"unspecified".equalsIgnoreCase(primaryTitle)) {
			// Rebuilding only for a changed title avoids redrawing the notification on every poll
			// of the same song.
			if (this.service.currentItem == null || !primaryTitle.equals(this.service.currentItem.getTitle())) {
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.title = primaryTitle;
				this.service.currentItem = builder.build();
				this.service.updateNotification(this.service.buildNotification());
				this.service.notifyItemChanged();
			}

			this.service.resetMetadataRetryCount();
		} else {
			if (fallbackTitle != null && !"".equals(fallbackTitle) &&
				!"unspecified".equalsIgnoreCase(fallbackTitle) &&
				(this.service.currentItem == null || !fallbackTitle.equals(this.service.currentItem.getTitle()))) {
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.title = fallbackTitle;
				this.service.currentItem = builder.build();
				this.service.updateNotification(this.service.buildNotification());
				this.service.notifyItemChanged();
			}

			// Counted only on the fallback path; a usable primary title leaves the count
			// unchanged.
			this.service.metadataRetryCount++;
			long retryInterval = onMobile ? AudioService.metadataRetryIntervalMobile : AudioService.metadataRetryIntervalDefault;

			// Capped at 60000 ms: a configured 90000 ms retry waits 60000 ms; this replaces the
			// 10000 ms floor.
			if (retryInterval > 60000L) {
				retryInterval = 60000L;
			}

			// For example, a 5000 ms retry interval is used as is, since the 10000 ms floor
			// applies only to the poll delay.
			baseDelay = retryInterval;
		}

		// The task is marked finished before deciding whether to schedule another.
		this.service.onMetadataTaskFinished();
		int maxAttempts = onMobile ? AudioService.metadataMaxRetriesMobile : AudioService.metadataMaxRetriesDefault;

		// Polling stops once the retry count reaches the network-specific maximum, or when there
		// is no current item to poll for.
		if (this.service.metadataRetryCount < maxAttempts && this.service.currentItem != null) {
			// The next request targets the current item's URI with the delay chosen above.
			this.service.scheduleStreamMetadataRequest(this.service.currentItem.getUri(), baseDelay);
		}

		this.service.onStreamMetadataHandled();
	}
}

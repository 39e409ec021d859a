package com.mivorio.dev2874.app204972;

final class MetadataResultHandler implements TrackMetadataListener {
	final AudioService service;

	MetadataResultHandler(AudioService service) {
		this.service = service;
	}
	
	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		// The empty result is compared by identity; any other result with a title replaces the
		// title, so the notification never goes blank.
		if (metadata != null && (metadata != TrackMetadata.empty())) {
			// Unlike the stream handlers, the title is set without comparing it to the current
			// one.
			AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
			builder.title = metadata.getTitle();
			if (builder.title == null)
				builder.title = this.service.currentItem.getTitle();
			this.service.currentItem = builder.build();
			this.service.updateNotification(this.service.buildNotification());
			this.service.notifyItemChanged();
		}
		
		this.service.onTrackMetadataHandled();
	}
}

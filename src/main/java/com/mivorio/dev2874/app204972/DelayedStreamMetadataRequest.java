/*
 * Holds a service and a url so that, when run, requestStreamMetadata is called with that pair.
 */
package com.mivorio.dev2874.app204972;

final class DelayedStreamMetadataRequest implements Runnable {
	final AudioService service;
	final String url;

	DelayedStreamMetadataRequest(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}
	
	@Override
	public void run() {
		// Requests stream metadata for the url captured at construction.
		service.requestStreamMetadata(this.url);
	}
}

/*
 * Holds a service and a url so that, when run, requestStreamInfo is called with that pair.
 */
package com.mivorio.dev2874.app204972;

final class DelayedStreamInfoRequest implements Runnable {
	final AudioService service;
	final String url;

	DelayedStreamInfoRequest(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}
	
	@Override
	public void run() {
		// Uses the url captured at construction, not the service's current item.
		service.requestStreamInfo(this.url);
	}
}

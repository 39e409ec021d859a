package com.mivorio.dev2874.app204972;

final class DelayedLoadTask implements Runnable {
	final AudioService service;
	final String path;

	DelayedLoadTask(AudioService service, String path) {
		this.service = service;
		this.path = path;
	}
	
	@Override
	public void run() {
		// Uses the path captured at construction, not the service's current item.
		service.requestStreamInfo(this.path);
	}
}

package com.mivorio.dev2874.app204972;

final class DelayedStopTask implements Runnable {
	final AudioService service;
	final String path;

	DelayedStopTask(AudioService service, String path) {
		this.service = service;
		this.path = path;
	}
	
	@Override
	public void run() {
		// Requests stream metadata for the path captured at construction.
		service.requestStreamMetadata(this.path);
	}
}

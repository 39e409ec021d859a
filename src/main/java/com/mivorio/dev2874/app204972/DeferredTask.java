/*
 * Runnable that calls AudioService.runDeferredTask, so the call can be posted to a Handler.
 */
package com.mivorio.dev2874.app204972;

final class DeferredTask implements Runnable {
	final AudioService service;

	DeferredTask(AudioService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.runDeferredTask();
	}
}

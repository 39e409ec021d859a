/*
 * Relays cache state changes out of AudioCacheService.
 */
package com.mivorio.dev2874.app204972;

final class CacheListenerAdapter implements CacheListener {
	final AudioCacheService service;

	CacheListenerAdapter(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onStateChanged(String key, DownloadStatus newState) {
		// The broadcast always happens; the service's own listener is called afterwards only when
		// one is set.
		service.broadcastStatusChange(key, newState);
		if (service.listener != null) {
			service.listener.onStateChanged(key, newState);
		}
	}
}

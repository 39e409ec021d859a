/*
 * Forwards cache state changes through the receiver's service: always broadcasts, then calls the
 * service's listener when one is set.
 */
package com.mivorio.dev2874.app204972;

final class ReceiverCacheListener implements CacheListener {
	final AudioCacheLoaderReceiver receiver;

	ReceiverCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void onStateChanged(String key, DownloadStatus newState) {
		this.receiver.service.broadcastStatusChange(key, newState);
		if (this.receiver.service.listener != null) {
			this.receiver.service.listener.onStateChanged(key, newState);
		}
	}
}

/*
 * Binding callback that gives AudioService its AudioCacheService: on connect it stores the service
 * unwrapped from the binder and raises the bound flag, and on disconnect it clears both.
 */
package com.mivorio.dev2874.app204972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
	final AudioService service;

	AudioCacheConnection(AudioService service) {
		this.service = service;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires the cache service to return a ServiceBinder from its bind.
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		this.service.cacheService = (AudioCacheService) serviceBinder.getService();
		this.service.cacheServiceBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service.cacheServiceBound = false;
		this.service.cacheService = null;
	}
}

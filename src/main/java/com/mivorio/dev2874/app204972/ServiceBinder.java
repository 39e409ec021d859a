/*
 * Wraps the service instance so that a client receiving this binder in its connection can call
 * getService.
 */
package com.mivorio.dev2874.app204972;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to the connection.
 */
final class ServiceBinder extends Binder {
	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}

package com.mivorio.dev2874.app204972;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the system's part for the bound services: creates each one and hands its binder to every
 * bindService call that names it, as Android would.
 */
final class ServiceHost {
	AudioCacheService cache;
	AudioService audio;

	static ServiceHost start() {
		ServiceHost host = new ServiceHost();
		host.cache = register(Robolectric.buildService(AudioCacheService.class).create().get(),
				"com.mivorio.dev2874.app204972.AudioCache.action.START");
		host.audio = register(Robolectric.buildService(AudioService.class).create().get(),
				"com.mivorio.dev2874.app204972.audio.action.START", "com.mivorio.dev2874.app204972.audio.action.PLAY");
		return host;
	}

	private static <T extends Service> T register(T service, String... actions) {
		Application app = RuntimeEnvironment.getApplication();
		for (String action : actions) {
			Intent intent = new Intent(action, null, app, service.getClass());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, service.getClass()), service.onBind(intent));
		}
		return service;
	}
}

/*
 * Bare Service that refuses binding by returning null from onBind and overrides nothing else.
 */
package com.mivorio.dev2874.app204972;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declared for the ringtone entries of the list screen, which no menu offers.
 */
public class SetRingtoneService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

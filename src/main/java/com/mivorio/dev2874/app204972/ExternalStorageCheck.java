/*
 * Compares the external storage state with MEDIA_MOUNTED, so a read-only mount returns false.
 */
package com.mivorio.dev2874.app204972;

import android.os.Environment;

final class ExternalStorageCheck {

	/**
	 * True when external storage, where the cache folder lives, is mounted for writing.
	 */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

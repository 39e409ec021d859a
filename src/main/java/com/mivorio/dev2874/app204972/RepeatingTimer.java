/*
 * State for a Handler-driven repeat of one Runnable at intervalMs, default 500 ms.
 */
package com.mivorio.dev2874.app204972;

import android.os.Handler;

public final class RepeatingTimer {
	
	Runnable task;

	Runnable wrapper;

	Handler handler;

	int intervalMs = 500;
	
	boolean isRunning;

	public RepeatingTimer(Runnable task) {

		// With a null task both task and wrapper stay null.
		if (task != null) {
			this.task = task;
			this.wrapper = new RepeatingTask(this);
		}

		// The no-argument Handler binds to the constructing thread's Looper, so the timer must be
		// created on a looper thread.
		this.handler = new Handler();
	}
}

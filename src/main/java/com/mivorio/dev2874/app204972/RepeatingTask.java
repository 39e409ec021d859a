/*
 * Self-reposting step of a RepeatingTimer.
 */
package com.mivorio.dev2874.app204972;

final class RepeatingTask implements Runnable {
	
	final RepeatingTimer timer;

	RepeatingTask(RepeatingTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public void run() {
		if (this.timer.task != null) {
			this.timer.task.run();
			// Reposting after the task finishes spaces runs by intervalMs from the end of each
			// run; once task is null nothing is posted and the chain ends.
			this.timer.handler.postDelayed(this.timer.wrapper,
				this.timer.intervalMs);
		}
	}
}

/*
 * Passes the Website91695 activity to DownloadHandler unchanged; adds no behaviour.
 */
package com.mivorio.dev2874.app204972;

final class DownloadListener91695 extends DownloadHandler {
	DownloadListener91695(Website91695 activity) {
		super(activity);
	}
}

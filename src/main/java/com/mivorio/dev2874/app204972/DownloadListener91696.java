/*
 * Passes the Website91696 activity to DownloadHandler unchanged; adds no behaviour.
 */
package com.mivorio.dev2874.app204972;

final class DownloadListener91696 extends DownloadHandler {
	DownloadListener91696(Website91696 activity) {
		super(activity);
	}
}

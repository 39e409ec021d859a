/*
 * Passes the Website91693 activity to DownloadHandler unchanged; adds no behaviour.
 */
package com.mivorio.dev2874.app204972;

final class DownloadListener91693 extends DownloadHandler {
	DownloadListener91693(Website91693 activity) {
		super(activity);
	}
}

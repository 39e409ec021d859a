/*
 * Passes the Website91691 activity to DownloadHandler unchanged; adds no behaviour.
 */
package com.mivorio.dev2874.app204972;

final class DownloadListener91691 extends DownloadHandler {
	DownloadListener91691(Website91691 activity) {
		super(activity);
	}
}

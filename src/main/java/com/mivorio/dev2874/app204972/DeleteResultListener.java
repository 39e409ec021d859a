/*
 * A callback that receives one boolean telling whether the requested deletion succeeded.
 */
package com.mivorio.dev2874.app204972;

interface DeleteResultListener {
	void onDeleteResult(boolean deleted);
}

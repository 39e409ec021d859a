/*
 * NONE is the only constant, so any LoadState value is NONE or null.
 */
package com.mivorio.dev2874.app204972;

/**
 * The load state the web screens start in.
 */
enum LoadState {
	NONE
}

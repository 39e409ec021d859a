/*
 * Empty final marker class; its package-private constructor limits creation to this package.
 */
package com.mivorio.dev2874.app204972;

public final class Sentinel {

	Sentinel() {
	}

}

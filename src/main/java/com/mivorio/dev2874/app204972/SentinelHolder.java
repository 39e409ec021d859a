/*
 * Keeps one shared Sentinel, created when this class initializes.
 */
package com.mivorio.dev2874.app204972;

final class SentinelHolder {

	public static final Sentinel sentinel = new Sentinel();

}

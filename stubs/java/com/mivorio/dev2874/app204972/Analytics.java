// Stand-in for the analytics service's entry point; the real service is not available here.
package com.mivorio.dev2874.app204972;

final class Analytics {
	private static final Analytics INSTANCE = new Analytics();

	static Analytics getInstance() {
		return INSTANCE;
	}
}

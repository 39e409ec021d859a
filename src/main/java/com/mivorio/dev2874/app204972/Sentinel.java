package com.mivorio.dev2874.app204972;

public final class Sentinel {

	/**
	 * The private constructor is reached only through the byte overload.
	 */
	private Sentinel() {
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible overload.
	 */
	Sentinel(byte dummy) {
		this();
	}

}

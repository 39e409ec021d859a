/*
 * Something that can be cancelled, with a Future-style signature.
 */
package com.mivorio.dev2874.app204972;

public interface Cancelable {

	public boolean cancel(boolean mayInterruptIfRunning);
}

/*
 * Cancelable subtype for loaders; it adds no methods.
 */
package com.mivorio.dev2874.app204972;

public interface CancelableLoader extends Cancelable {

}

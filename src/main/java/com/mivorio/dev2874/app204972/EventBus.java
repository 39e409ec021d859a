/*
 * Adds no fields or methods, so everything comes from ModelBase; final blocks subclassing.
 */
package com.mivorio.dev2874.app204972;

public final class EventBus extends ModelBase {

}

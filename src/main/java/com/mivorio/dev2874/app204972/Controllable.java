package com.mivorio.dev2874.app204972;

/** Something that can be started and reports whether it is active. */
public interface Controllable {

    /**
     * Reports whether the object is currently active.
     */
    boolean isActive();

    void start();
}

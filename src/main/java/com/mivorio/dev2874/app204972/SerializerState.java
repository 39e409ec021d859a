/*
 * States a serializer can be in: pending, running, done, cancelled or error.
 */
package com.mivorio.dev2874.app204972;

enum SerializerState {
    PENDING, RUNNING, DONE, CANCELLED, ERROR
}

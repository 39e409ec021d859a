/*
 * Declares an empty package-private final class that has no fields, methods or behaviour.
 */
package com.mivorio.dev2874.app204972;

final class AudioState {
}

/*
 * Holds the stream title and station; both stay empty unless the metadata task fills them.
 */
package com.mivorio.dev2874.app204972;

final class MetadataResult {
    String title = "";
    String station = "";
}

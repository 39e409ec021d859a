package com.mivorio.dev2874.app204972;

/**
 * In the shown code the wrapper only ever assigns NONE or PATH_OR_URL.
 */
public enum DataSourceType {
    NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI
}

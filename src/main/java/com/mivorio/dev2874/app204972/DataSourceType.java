package com.mivorio.dev2874.app204972;

/**
 * The wrapper assigns NONE, PATH_OR_URL or FILE_DESCRIPTOR (assets).
 */
public enum DataSourceType {
    NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI
}

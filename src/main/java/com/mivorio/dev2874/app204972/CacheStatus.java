/*
 * Lists the stages of loading, expanding and saving a cache, with cancelled and error outcomes for
 * each.
 */
package com.mivorio.dev2874.app204972;

public enum CacheStatus
{
    LOADING, FRESH, STALE, NOT_FOUND,
    EXPANDING, EXPANDED, SAVING, SAVED,
    CANCELLED_LOADING, CANCELLED_EXPANDING, CANCELLED_SAVING,
    ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING, UNKNOWN
}

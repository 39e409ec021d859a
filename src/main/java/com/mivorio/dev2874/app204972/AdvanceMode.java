/*
 * AudioService passes MANUAL for a NEXT action and AUTOMATIC when a track completes.
 */
package com.mivorio.dev2874.app204972;

/**
 * MANUAL: the user asked for the next track. AUTOMATIC: the current track completed, so the
 * repeat mode decides what comes next.
 */
enum AdvanceMode {
    MANUAL, AUTOMATIC
}

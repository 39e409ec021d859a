/*
 * The lifecycle states that MediaPlayerWrapper and its forwarders set, starting from IDLE.
 */
package com.mivorio.dev2874.app204972;

public enum PlayerState
{
  IDLE, 
  ERROR, 
  INITIALIZED, 
  PREPARING, 
  PREPARED, 
  STARTED, 
  STOPPED, 
  PLAYBACK_COMPLETED, 
  PAUSED, 
  RELEASING, 
  RELEASED
}

/*
 * Turns the saver's broadcasts into updates of AudioCacheService's save state, writing that
 * service's fields directly. Saved, cancelled or failed, each outcome ends the same way. The
 * saving flags are cleared, and then a load that was queued while the save ran is started, so that
 * load begins only after the save it waited on has finished.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheSaverReceiver(AudioCacheService service) {
       super();
       this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      if("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.SAVED".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         // A broadcast for any other file is ignored, so a late answer from an earlier save cannot
         // end the current one.
         if(fileName != null && fileName.equals(service.savingFileName)) {
            service.broadcastSaved(fileName);
            // The saving state is cleared before the queued load is started.
            service.saving = false;
            service.savingFileName = "";
            // Both null and empty mean that no load is waiting.
            if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
               service.loadCache(service.pendingFileName);
               // Cleared after loadCache has the name, so the queued request starts only once.
               service.pendingFileName = "";
            }
         }
      } else if("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.CANCELLED".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName != null && fileName.equals(service.savingFileName)) {
            service.broadcastCancelled(fileName);
            service.saving = false;
            service.savingFileName = "";
            if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
               service.loadCache(service.pendingFileName);
               service.pendingFileName = "";
            }
         }
      } else if("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.ERROR".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName != null && fileName.equals(service.savingFileName)) {
            service.broadcastError();
            service.saving = false;
            service.savingFileName = "";
            if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
               service.loadCache(service.pendingFileName);
               service.pendingFileName = "";
            }
         }
      }

   }
}

/*
 * Turns the loader's broadcasts into updates of AudioCacheService's load state, writing that
 * service's fields directly. Every branch ignores a broadcast whose file name differs from
 * service.loadingFileName, so a late result from an earlier load changes nothing.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheLoaderReceiver(AudioCacheService service) {
       this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      if("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.LOADED".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName != null && fileName.equals(service.loadingFileName)) {
            service.loadedFileName = fileName;
            service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev2874.app204972.extra.AUDIO_CACHE");
            // A queued request for the file that has just loaded is already met, so it is cleared
            // instead of being loaded again after the next save.
            if(fileName.equals(service.pendingFileName)) {
               service.pendingFileName = "";
            }

            // The unparcelled map has no listener yet, so ReceiverCacheListener is attached before
            // anyone is told that the map loaded.
            service.cache.addListener(new ReceiverCacheListener(this));
            service.broadcastLoaded(fileName);
            // loading and loadingFileName are cleared after the outcome has been announced, in the
            // same order in every branch.
            service.loading = false;
            service.loadingFileName = "";
         }
      } else if("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.CANCELLED".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName != null && fileName.equals(service.loadingFileName)) {
            service.broadcastCancelled(fileName);
            service.loading = false;
            service.loadingFileName = "";
         }
      } else if("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.ERROR".equals(act)) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName != null && fileName.equals(service.loadingFileName)) {
            // On ERROR the incoming map is dropped, so service.cache and loadedFileName keep their
            // earlier values.
            service.broadcastError();
            service.loading = false;
            service.loadingFileName = "";
         }
      }

   }
}

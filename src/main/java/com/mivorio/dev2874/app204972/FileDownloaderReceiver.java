/*
 * Turns the downloader's status broadcasts into cache updates and service broadcasts for the
 * service it was built with. onReceive reads the action and the source url extra. It ignores any
 * url that is empty or not already in service.cache, records the new DownloadStatus there and, for
 * progress, completion and errors, asks the service to broadcast the event on. A cancellation only
 * updates the cache.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
   /**
    * Shared with the service: its cache is written here, and its broadcast methods are called for
    * each handled event.
    */
   final AudioCacheService service;

   public FileDownloaderReceiver(AudioCacheService service) {
       super();
       this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      // This test stands apart from the chain below, but a DOWNLOADING action matches none of the
      // later tests, so each intent takes at most one branch.
      if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADING".equals(act)) {
         String url = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         // Every branch ignores urls the cache has no entry for, so only downloads the cache
         // already knows change state.
         if(url != null && url.length() > 0 && service.cache.contains(url)) {
            String destFile = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.TO_PATH");
            service.cache.putState(url, DownloadStatus.DOWNLOADING);
            service.broadcastDownloading(url, destFile);
         }
      }

      boolean autoPlay;
      if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADED".equals(act)) {
         String url = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         if(url != null && url.length() > 0 && service.cache.contains(url)) {
            String destFile = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.TO_PATH");
            // The url's boolean entry is set to true before its state becomes DOWNLOADED; autoPlay
            // is false when the extra is absent.
            service.cache.putBoolean(url, true);
            service.cache.putState(url, DownloadStatus.DOWNLOADED);
            autoPlay = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
            service.broadcastDownloaded(url, destFile, autoPlay);
         }
      } else if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.CANCELLED".equals(act)) {
         String url = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         if(url != null && url.length() > 0 && service.cache.contains(url)) {
            service.cache.putState(url, DownloadStatus.CANCELLED);
         }
      } else if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.ERROR".equals(act)) {
         String url = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         if(url != null && url.length() > 0 && service.cache.contains(url)) {
            service.cache.putState(url, DownloadStatus.ERROR);
            String msg = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE");
            // A null or empty message falls back to the generic error broadcast, which carries no
            // url.
            if(msg != null && msg.length() > 0) {
               service.broadcastErrorMessage(url, msg);
            } else {
               service.broadcastError();
            }
         }
      }

   }
}

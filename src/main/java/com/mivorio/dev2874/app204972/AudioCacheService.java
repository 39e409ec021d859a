/*
 * Runs an Android service that owns the audio download cache and answers every CacheStore query by
 * forwarding it to an inner AudioCacheMap. The actual work happens in other services, which are
 * started with intents: FileDownloader fetches files, and AudioCacheSaver and AudioCacheLoader
 * write and read the cache file. Their result broadcasts come back to receivers that onCreate
 * registers and onDestroy removes. The service then reports outcomes to the app through its own
 * AudioCache broadcasts. The saving and loading flags, their file names, loadedFileName and
 * pendingFileName coordinate switching cache files: the current cache is saved before another file
 * is loaded.
 */
package com.mivorio.dev2874.app204972;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
   /**
    * The backing store that every CacheStore method forwards to. onDestroy sets it to null, so
    * each forwarder checks for null and returns a fallback (false, "", -1, NONE or an empty item)
    * instead of failing.
    */
   CacheStore cache;
   private final Handler handler;
   private FileDownloaderReceiver downloaderReceiver;
   private AudioCacheSaverReceiver saverReceiver;
   private AudioCacheLoaderReceiver loaderReceiver;
   /**
    * Set true when a saver or loader service is started, and reset to false whenever its receiver
    * is registered or removed.
    */
   boolean saving;
   boolean loading;
   /**
    * Name of the save in progress. saveCache drops a repeat request for this same name.
    */
   String savingFileName;
   String loadingFileName;
   /**
    * Starts empty, and requestCacheFile reads empty as "no cache file loaded yet". onDestroy saves
    * to this name, so while it stays empty no save happens at shutdown.
    */
   String loadedFileName;
   String pendingFileName;
   /**
    * Set by this service's own addListener. The inner cache gets a CacheListenerAdapter in
    * onCreate instead.
    */
   CacheListener listener;

   public AudioCacheService() {
      super();
      this.handler = new Handler();
      this.loadedFileName = "";
      this.pendingFileName = "";
      this.cache = new AudioCacheMap();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new ServiceBinder(this);
   }

   @Override
   public void onCreate() {
      // AudioCacheMap.EMPTY is a shared placeholder that must not be used as the live cache
      if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
         this.cache = new AudioCacheMap();
      }

      // Wraps the service so that changes inside the inner cache are reported back to this
      // service.
      this.cache.addListener(new CacheListenerAdapter(this));
      IntentFilter filter;
      if(this.downloaderReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADING");
         filter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.downloaderReceiver = new FileDownloaderReceiver(this);
         if(this.downloaderReceiver != null) {
            this.registerAppReceiver(this.downloaderReceiver, filter);
         }
      }

      if(this.saverReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.SAVED");
         filter.addAction("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev2874.app204972.AudioCacheSaver.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.saverReceiver = new AudioCacheSaverReceiver(this);
         if(this.saverReceiver != null) {
            this.registerAppReceiver(this.saverReceiver, filter);
            // The save and load bookkeeping starts clean only when the matching receiver is first
            // registered.
            this.saving = false;
            this.savingFileName = "";
         }
      }

      if(this.loaderReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.LOADED");
         filter.addAction("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev2874.app204972.AudioCacheLoader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.loaderReceiver = new AudioCacheLoaderReceiver(this);
         if(this.loaderReceiver != null) {
            this.registerAppReceiver(this.loaderReceiver, filter);
            this.loading = false;
            this.loadingFileName = "";
         }
      }

   }

   /**
    * On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so only
    * broadcasts from inside this app reach it. Older versions lack the overload that takes flags.
    */
   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(receiver, filter);
      }
   }

   @Override
   public void onDestroy() {
      if(this.downloaderReceiver != null) {
         this.unregisterReceiver(this.downloaderReceiver);
         this.downloaderReceiver = null;
      }

      if(this.saverReceiver != null) {
         this.unregisterReceiver(this.saverReceiver);
         this.saverReceiver = null;
         this.saving = false;
         this.savingFileName = "";
      }

      if(this.loaderReceiver != null) {
         this.unregisterReceiver(this.loaderReceiver);
         this.loaderReceiver = null;
         this.loading = false;
         this.loadingFileName = "";
      }

      // This runs after the saver receiver is removed, so no SAVED or ERROR result reaches this
      // instance. savingFileName was just cleared, so the duplicate-name check in saveCache cannot
      // suppress this final save.
      this.saveCache(this.loadedFileName);
      if(this.cache != null) {
         // Detaches the adapter from the inner cache before the reference is dropped.
         this.cache.addListener(null);
      }

      this.cache = null;
   }

   /**
    * Every action runs here on the main thread. Actions with no extras fall back to defaults: file
    * operations use the default cache file name, and DOWNLOAD treats missing flags as false.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String act = intent.getAction();
      if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.START")) {
         // START only makes sure the service is running, which means onCreate has registered the
         // receivers.
         ;
      } else if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.SAVE_CACHE")) {
         String savedFileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(savedFileName == null || savedFileName.length() == 0) {
            savedFileName = "com.mivorio.dev2874.app204972_cache.dat";
         }

         this.saveCache(savedFileName);
      } else if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.LOAD_CACHE")) {
         String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
         if(fileName == null || fileName.length() == 0) {
            fileName = "com.mivorio.dev2874.app204972_cache.dat";
         }

         this.loadCache(fileName);
      } else if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.SET_ITEM")) {
         // SET_ITEM has no effect in this handler.
         ;
      } else if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.DOWNLOAD")) {
         String fromURI = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         boolean overwrite = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.OVERWRITE", false);
         boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
         this.startDownload(fromURI, overwrite, autoPlay);
      } else if(act.equals("com.mivorio.dev2874.app204972.AudioCache.action.DELETE")) {
         String fileURI = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
         this.deleteItem(fileURI);
      }

      // START_NOT_STICKY: if the process is killed, the system does not recreate the service until
      // another command arrives.
      return START_NOT_STICKY;
   }

   @Override
   public boolean onUnbind(Intent intent) {
      // Returning true asks the system to call onRebind when clients bind again after all of them
      // have unbound.
      return true;
   }

   @Override
   public final boolean contains(String url) {
      return this.cache != null?this.cache.contains(url):false;
   }

   @Override
   public final boolean isCached(String url) {
      return this.cache != null?this.cache.isCached(url):false;
   }

   /**
    * Returns true when the url is cached, even if its stored path is empty and nothing is done.
    * When deletion is needed it is only queued, and DeleteCallback handles the result later.
    * Returns false for an empty url, when external storage is unavailable, or when the url is not
    * cached.
    */
   public final boolean deleteItem(String url) {
      if(this.cache != null && url != null && url.length() > 0) {
         if(!ExternalStorageCheck.isAvailable()) {
            return false;
         } else if(!this.cache.isCached(url)) {
            return false;
         } else {
            String toPath = this.cache.getString(url);
            if(toPath != null && toPath.length() > 0) {
               // If the file is already gone, only the entry is reset: its boolean becomes false
               // and its state READY, and the disk is not touched.
               if(!(new File(toPath)).exists()) {
                  this.cache.putBoolean(url, false);
                  this.cache.putState(url, DownloadStatus.READY);
               } else {
                  // The file is deleted off the calling thread. The callback gets both the url and
                  // the path, so it can update the entry and report the deletion.
                  FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, url, toPath));
                  task.execute(new String[]{toPath});
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * A true result means the file was either already present or a download was requested, not that
    * the download finished. Example: when overwrite is false and a url is cached whose file still
    * exists, the service broadcasts ALREADY_IN_CACHE and no download starts. If that cached file
    * has vanished, the method falls through and downloads it again.
    */
   public final boolean startDownload(String urlKey, boolean overwrite, boolean autoPlay) {
      if(this.cache != null && urlKey != null && urlKey.length() > 0) {
         if(!overwrite && this.cache.isCached(urlKey)) {
            String toPath = this.cache.getString(urlKey);
            if((new File(toPath)).exists()) {
               this.cache.putState(urlKey, DownloadStatus.READY);
               Intent intent = new Intent();
               intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ALREADY_IN_CACHE");
               intent.addCategory(Intent.CATEGORY_DEFAULT);
               intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", urlKey);
               intent.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", toPath);
               intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", autoPlay);
               this.sendBroadcast(intent);
               return true;
            }
         }

         if(!ExternalStorageCheck.isAvailable()) {
            return false;
         } else {
            // The item is marked QUEUED and the folder created before FileDownloader starts, so
            // status listeners see the queue step and the destination directory exists.
            this.cache.putState(urlKey, DownloadStatus.QUEUED);
            (new File(this.cache.getCacheFolder())).mkdirs();
            String destFile = this.cache.getCacheFilePath(urlKey);
            // The destination path is stored in the item before the download starts. deleteItem
            // and the cache check in this method later read the path back with getString.
            this.cache.putString(urlKey, destFile);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", urlKey);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", this.cache.getString(urlKey));
            intent.putExtra("com.mivorio.dev2874.app204972.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", autoPlay);
            // FileDownloader always gets OVERWRITE false, whatever the overwrite argument was.
            // That argument only decides whether the cache shortcut above is skipped.
            intent.putExtra("com.mivorio.dev2874.app204972.extra.OVERWRITE", false);
            ArrayList<String> unacceptable = new ArrayList<>();
            // A response typed text/html is listed as unacceptable, so that kind of page is not
            // saved as audio.
            unacceptable.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev2874.app204972.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
            this.startService(intent);
            return true;
         }
      } else {
         return false;
      }
   }

   public final void cancelDownload(String url) {
      if(this.cache != null && url != null && url.length() > 0) {
         DownloadStatus state = this.cache.getState(url);
         // Only an item in the DOWNLOADING state gets a cancel request. QUEUED and other items are
         // left alone.
         if(state != DownloadStatus.QUEUED && state == DownloadStatus.DOWNLOADING) {
            Intent intent = new Intent("com.mivorio.dev2874.app204972.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", url);
            this.startService(intent);
         }

      }
   }

   /**
    * Switches which cache file is live. Example: with "a.dat" loaded, a request for "b.dat" stores
    * "b.dat" as pending and saves "a.dat". A request for "a.dat" itself just clears any pending
    * name. With nothing loaded yet, the file is loaded at once.
    */
   public final void requestCacheFile(String fileName) {
      if(fileName != null && fileName.length() > 0) {
         if(this.loadedFileName == null || this.loadedFileName.length() == 0) {
            this.loadCache(fileName);
         } else if(!fileName.equals(this.loadedFileName)) {
            // the current cache is saved first; the pending file is loaded once saving ends
            this.pendingFileName = fileName;
            this.saveCache(this.loadedFileName);
         } else {
            this.pendingFileName = "";
         }

      }
   }

   /**
    * This and the next two methods all send the same ERROR action. Receivers tell them apart by
    * the extras: this one adds ERROR_MESSAGE, broadcastFileError names only the file, and
    * broadcastError sends an empty FILE.
    */
   final void broadcastErrorMessage(String url, String text) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE", text);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILE", url);
      this.sendBroadcast(intent);
   }

   final void broadcastFileError(String url) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILE", url);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloaded(String url, String destFile, boolean autoPlay) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", url);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", destFile);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", autoPlay);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloading(String url, String destFile) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", url);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", destFile);
      this.sendBroadcast(intent);
   }

   final void broadcastDeleted(String url, String destFile) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.DELETED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", url);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", destFile);
      this.sendBroadcast(intent);
   }

   final void broadcastError() {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILE", "");
      this.sendBroadcast(intent);
   }

   final void broadcastCancelled(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.CANCELLED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastLoaded(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   /**
    * The state travels as its enum name string, so receivers rebuild it with
    * DownloadStatus.valueOf.
    */
   final void broadcastStatusChange(String url, DownloadStatus state) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev2874.app204972.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev2874.app204972.extra.STATUS", state.name());
      intent.putExtra("com.mivorio.dev2874.app204972.extra.FILE", url);
      this.sendBroadcast(intent);
   }

   /**
    * The cast needs the live cache to be an AudioCacheMap, which the constructor and onCreate
    * guarantee. The whole map travels in the intent to AudioCacheSaver. An empty name or a
    * destroyed cache does nothing.
    */
   final void saveCache(String fileName) {
      if(fileName != null && fileName.length() > 0 && this.cache != null) {
         if(!fileName.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
            this.saving = true;
            this.savingFileName = fileName;
            this.startService(intent);
         }

      }
   }

   final void loadCache(String fileName) {
      if(fileName != null && fileName.length() > 0 && this.cache != null) {
         // A request for the file already being loaded is ignored, so the loader service is not
         // started twice for it.
         if(!fileName.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev2874.app204972.extra.FILENAME", fileName);
            this.loading = true;
            this.loadingFileName = fileName;
            this.startService(intent);
            // Loading the pending file satisfies the request that requestCacheFile deferred, so
            // the pending name is cleared.
            if(fileName.equals(this.pendingFileName)) {
               this.pendingFileName = "";
            }
         }

      }
   }

   @Override
   public final void addListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public final DownloadStatus getState(String url) {
      return this.cache != null?this.cache.getState(url):DownloadStatus.NONE;
   }

   @Override
   public final String getCacheFilePath(String url) {
      return this.cache != null?this.cache.getCacheFilePath(url):"";
   }

   @Override
   public final void putItem(String url, int position, DownloadStatus state) {
      if(this.cache != null) {
         this.cache.putItem(url, position, state);
      }

   }

   @Override
   public final void putState(String url, DownloadStatus state) {
      if(this.cache != null) {
         this.cache.putState(url, state);
      }

   }

   @Override
   public final void putInt(String url, int value) {
      if(this.cache != null) {
         this.cache.putInt(url, value);
      }

   }

   @Override
   public final void putBoolean(String url, boolean value) {
      if(this.cache != null) {
         this.cache.putBoolean(url, value);
      }

   }

   @Override
   public final void putString(String url, String value) {
      if(this.cache != null) {
         this.cache.putString(url, value);
      }

   }

   @Override
   public final CacheItem getItem(String url) {
      return this.cache != null?this.cache.getItem(url):CacheItem.empty();
   }

   @Override
   public final int getInt(String url) {
      // -1 is the fallback when the cache is gone. Callers cannot tell it apart from a stored -1.
      return this.cache != null?this.cache.getInt(url):-1;
   }

   @Override
   public final String getString(String url) {
      return this.cache != null?this.cache.getString(url):"";
   }

   @Override
   public final String getPath(String fileName) {
      return this.cache != null?this.cache.getPath(fileName):"";
   }

   @Override
   public final String getCacheFolder() {
      return this.cache != null?this.cache.getCacheFolder():"";
   }
}

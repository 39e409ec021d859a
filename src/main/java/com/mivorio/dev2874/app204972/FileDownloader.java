/*
 * Downloads files in the background on the IntentService worker thread, one queued request at a
 * time, and reports each stage through broadcasts that carry the source URI. onHandleIntent reads
 * the request extras and calls downloadFile, which resolves the target file, holds a Wi-Fi lock
 * and streams the response to disk through HttpHelper. Cancel requests are caught in
 * onStartCommand on the main thread and are never queued. They set the volatile cancelled flag and
 * the flag on the current downloadTask, which the worker checks when it finishes; onDestroy sets
 * the same flags.
 */
package com.mivorio.dev2874.app204972;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Written by onStartCommand or onDestroy on the main thread and read by the worker, hence
	 * volatile; once set, it stays set for the life of this instance.
	 */
	volatile private boolean cancelled;
	/**
	 * The URI of the request being handled; a cancel request that names a URI matches only when it
	 * equals this.
	 */
	volatile private String currentUrl;
	/**
	 * Created for each download and passed to HttpHelper.saveToFile; both cancel paths set its
	 * cancelled field.
	 */
	DownloadTask downloadTask;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	private void broadcastCancelled(String fromUrl) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.CANCELLED");
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", fromUrl);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);            
        sendBroadcast(broadcast);
	}
	
	private void broadcastError(String fromUrl, String message) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", fromUrl);
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE", message);
        sendBroadcast(broadcast);
	}

	/**
	 * Sends the bytes received so far and the total under PROGRESS, keyed by the source URI like
	 * the other broadcasts.
	 */
	final void broadcastProgress(String fromUrl, long progressBytes, long totalBytes) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.PROGRESS");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", fromUrl);
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.PROGRESS_BYTES", progressBytes);
        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(broadcast);		
	}
	
	private File downloadFile(String fromUri, String toPath, 
			String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		// Returns null without any broadcast when either argument is null.
		if(fromUri == null || toPath == null)
			return null;
			
        File toFile = new File(toPath);
        // A directory target gets a file name guessed from the URI. For example, toPath
        // "/sdcard/dl" and a URI ending in "song.mp3" give /sdcard/dl/song.mp3; a null guess
        // throws IllegalArgumentException.
        if(toFile.isDirectory()) {
        	// Guess filename...
        	String fileName = URLUtil.guessFileName(fromUri, null, null);
        	if(fileName == null)
        		throw new IllegalArgumentException(
        				getString(R.string.unable_to_determine_filename));
        	
        	toFile = new File(toFile, fileName);
        }
        
        // Check to see if we need to download the file.
        if (!overwrite && toFile.exists())
            return toFile;
        
        // When the file already exists and overwrite is false, the method has returned above
        // before any lock or network use, and onHandleIntent still sends DOWNLOADED for it.
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        
        try {
        	if(wifiLock != null) {
        		// The lock is not reference counted, so the single release in finally frees it. An
        		// acquire that throws UnsupportedOperationException is logged, and the download
        		// goes on without the lock.
        		wifiLock.setReferenceCounted(false);
        		
        		try {
        			wifiLock.acquire();
        		} catch(UnsupportedOperationException uoex) {
        			uoex.printStackTrace();
        		}
        	}
        	
	        // Notify listeners of file download start.
        	String toFullPath = toFile.getAbsolutePath();
        	// Listeners learn the resolved absolute path before any bytes are fetched.
        	Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADING");
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", fromUri);
	        broadcast.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", toFullPath);
	        sendBroadcast(broadcast); 
	       
	        downloadTask = new DownloadTask(this, fromUri);
	        if(fromUri == null)
	        	throw new IllegalArgumentException("spec cannot be null");
	        
	        HttpURLConnection connection = HttpHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
	        if(connection != null) {
	        	// A response whose content type matches any unacceptable type becomes a
	        	// FileNotFoundException, which the IOException handler below turns into an ERROR
	        	// broadcast and a null result.
	        	if(unacceptableMimeTypes != null && HttpHelper.matchesAny(connection, unacceptableMimeTypes))
	        		throw new FileNotFoundException("Unacceptable content-type.");
	        	
	        	HttpHelper.saveToFile(connection, toFile, downloadTask);
	        }
	
	        return toFile;
        } 
        catch(IOException ioex) {
        	// Only IOException is caught here. Other exceptions, such as the
        	// IllegalArgumentException for an unguessable name, pass to the caller, and finally
        	// still releases the lock.
        	ioex.printStackTrace();
        	broadcastError(fromUri, ioex.getMessage());
        }
        finally {
        	if(wifiLock != null && wifiLock.isHeld())
        		wifiLock.release();
        }
        
        return null;
	}
	
	@Override
	public void onDestroy() {
		// Marks any running download as cancelled when the service is torn down.
		cancelled = true;
		if(downloadTask != null)
			downloadTask.cancelled = true;
		super.onDestroy();
	}
	
	/*
	 * Downloads the requested file and broadcasts the outcome.
	 */		
	@Override
	protected void onHandleIntent(Intent intent) {
        currentUrl = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ACCEPT_HEADER");
    	ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev2874.app204972.extra.UNACCEPTABLE_MIME_TYPES");
        // overwrite defaults to true when the extra is absent, so a request without the flag
        // replaces an existing file.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.OVERWRITE", true);
        
        // A request missing the URI or the path gets an ERROR broadcast and no download.
        if(currentUrl == null || toPath == null) {
        	broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
        	return;
        }
        
        File saveFile = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

        // Send a completion broadcast.
        if(cancelled) {
        	// Cancellation wins over the result: a cancelled request reports CANCELLED even if a
        	// file was returned. A null result without cancellation sends no completion broadcast
        	// here.
        	broadcastCancelled(currentUrl);
        } else if(saveFile != null){
        	// AUTOPLAY is passed to listeners unchanged and is false when absent.
        	boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
        	String fullPath = saveFile.getAbsolutePath();
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev2874.app204972.FileDownloader.broadcast.DOWNLOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.mivorio.dev2874.app204972.extra.FROM_URI", currentUrl);
            broadcast.putExtra("com.mivorio.dev2874.app204972.extra.TO_PATH", fullPath);
            broadcast.putExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", autoPlay);
            sendBroadcast(broadcast);            
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if(action != null && action.equals("com.mivorio.dev2874.app204972.FileDownloader.action.CANCEL")) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
				// A cancel without a URI stops whatever is running, and an empty URI never
				// matches. Any other URI must equal currentUrl or the request is ignored; for
				// example, cancelling "a" while "b" downloads does nothing.
				if(fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUrl))) {
					cancelled = true;
					
					if(downloadTask != null)
						downloadTask.cancelled = true;
					
					broadcastCancelled(currentUrl);
					// Asks the service to stop; onHandleIntent still sends its own CANCELLED
					// broadcast when the worker returns.
					stopSelf();
				}
				// a cancel request is not a download: it must not reach onHandleIntent
				return START_NOT_STICKY;
			}
		}
		
		// Everything else, including a null intent, goes to IntentService, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}

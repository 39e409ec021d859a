/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting each outcome as
 * a broadcast. Each step also writes a CacheStatus to a private SharedPreferences file, so the
 * static isLoading, isSaving and isExpanding checks can read it from any ContextWrapper. A load
 * reads a stored playlist through PlaylistSerializer and rejects it if it is older than the given
 * max age. An expand builds a full playlist with PlaylistBuilder from four string-array resources
 * and can then save it with openFileOutput. A cancel intent is acted on in onStartCommand on the
 * main thread, while another intent may still be running; it reaches the worker through the
 * volatile fields.
 */
package com.mivorio.dev2874.app204972;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Podcast2325_PlaylistManager  extends IntentService {

	// Constants
	private static final String SELF_NAME    									= "PlaylistManager";
	
	/**
	 * Name of the private preferences file that holds the status under KEY_STATUS. getStatus and
	 * setStatus must both use this name, or the static checks will read a different file from the
	 * one the service writes.
	 */
	private static final String SHARED_PREFS_FILENAME							= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager";
	
	// keys
	private static final String KEY_STATUS  	 								= "STATUS";

	// actions
	static final String ACTION_LOAD_PLAYLIST									= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST									= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE_PLAYLIST									= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.SAVE";
	/**
	 * Acted on in onStartCommand rather than in onHandleIntent, because IntentService handles
	 * queued intents one at a time and a cancel queued behind a long load or expand would only
	 * arrive after that work had ended.
	 */
	static final String ACTION_CANCEL_PLAYLIST_MANAGER							= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.action.CANCEL";

	// broadcasts
	static final String BROADCAST_PLAYLIST_LOADED								= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load finds no usable playlist. Its EXTRA_STATUS tells why, for example STALE or
	 * NOT_FOUND.
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED							= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED								= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED								= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Shared by load, expand and save failures and by cancels. It always carries EXTRA_STATUS, and
	 * it carries EXTRA_FILENAME or EXTRA_PLAYLIST_ID only when those values are non-null.
	 */
	static final String BROADCAST_PLAYLIST_ERROR								= "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.ERROR";

	// extras
	static final String EXTRA_FILENAME											= "com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME";
	/**
	 * A long in milliseconds that defaults to one day. A value of zero or less turns off the age
	 * check in loadPlaylist.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS									= "com.mivorio.dev2874.app204972.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST											= "com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_PLAYLIST_ID										= "com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS											= "com.mivorio.dev2874.app204972.PlaylistManager.extra.STATUS";
	/**
	 * These four extras hold resource ids of string arrays that are passed together to
	 * PlaylistBuilder.addTracks, and each one defaults to 0 when it is absent.
	 */
	static final String EXTRA_FILES_RES_ID										= "com.mivorio.dev2874.app204972.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID										= "com.mivorio.dev2874.app204972.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID								= "com.mivorio.dev2874.app204972.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID								= "com.mivorio.dev2874.app204972.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Has an effect only when EXTRA_FILENAME is not the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING								= "com.mivorio.dev2874.app204972.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	
	// variables
    private volatile CacheStatus status;
    /**
     * Replaced by each load and each save. The main thread sets its state to CANCELLED on cancel
     * or destroy, and the worker reads that state.
     */
    private volatile PlaylistSerializer		playlistSerializer;	
    /**
     * Created for each expand. A cancel reaches the build in progress through this field.
     */
    private volatile PlaylistBuilder 		playlistBuilder;
    /**
     * Set only by the cancel action. Nothing in this class clears it, so on this instance every
     * later load and expand takes its cancelled branch.
     */
    private volatile boolean 				cancelled; 	

    
    /**
     *  constructor
     */
    public Podcast2325_PlaylistManager() 
    {
        // The worker thread gets this name.
        super("Podcast2325_PlaylistManager");

        // Holds the in-memory status only. The stored preference keeps its earlier value until the
        // first setStatus call.
        status = CacheStatus.UNKNOWN;
    }
    

    @Override
    public void onCreate() 
    {
        super.onCreate();
    }


    /**
     * Runs on the main thread for every start, before the intent is queued. Because super is still
     * called, a cancel intent also reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
    		final String action = intent.getAction();
        	debugLog(SELF_NAME, "onStartCommand() - action: " + action);
        	
    		if (ACTION_CANCEL_PLAYLIST_MANAGER.equals(action))
    		{
    			cancelled = true;
    			
    			if (playlistSerializer != null)
    			{
    				// Once the serializer sees CANCELLED it stops, and the load reports
    				// CANCELLED_LOADING.
    				playlistSerializer.state = SerializerState.CANCELLED;	
    			}
    			if (playlistBuilder != null)
    			{
    				playlistBuilder.cancelBuilder();	
    			}
    			
    			stopSelf();
    		}
    	}
    	
        return super.onStartCommand(intent, flags, startId);
    }

    
    /**
     * A serializer is not cancelled while the status is SAVING, so a file write in progress is
     * allowed to finish.
     */
    @Override
    public void onDestroy() 
    {
    	// playlist serializer
    	if(status != CacheStatus.SAVING)
    	{
    		if (playlistSerializer != null)
    		{			    		
	    		// Only a serializer that is pending or running is flagged. A serializer already
	    		// DONE or in ERROR keeps that state.
	    		if (playlistSerializer.state == SerializerState.PENDING || playlistSerializer.state == SerializerState.RUNNING)
	    		{
	    			playlistSerializer.state = SerializerState.CANCELLED;	// flags serializer to stop
	    		}
    		}
    	}
    	
    	// playlist builder
		if(playlistBuilder != null)
		{
			// The builder is cancelled only while it is parsing or building. A finished builder is
			// left as it is.
			if (playlistBuilder.isParsing() || playlistBuilder.isBuilding())
			{
				playlistBuilder.cancelBuilder();
			}
		}
    	
    	super.onDestroy();
    }

    
    /**
     * Runs on the worker thread. Each branch stores its status before it broadcasts, so receivers
     * that call getStatus see the matching value.
     */
    @Override
	protected void onHandleIntent(Intent intent) 
    { 
    
    	if (intent != null)
    	{
    		final String action = intent.getAction();
        	debugLog(SELF_NAME, "onHandleIntent() - action: " + action);
 
        	if (ACTION_LOAD_PLAYLIST.equals(action))
        	{
    	        // set status
    	        setStatus(CacheStatus.LOADING);    	 
    	        
    	        // get file name and max age param from intent
    	        final String filename = intent.getStringExtra(EXTRA_FILENAME);
    	        // The default max age is one day.
    	        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);    	        
    	        
    	        // A null or empty filename sets ERROR_LOADING without reading anything.
    	        if (filename == null || "".equals(filename))
    	        {
    	        	setStatus(CacheStatus.ERROR_LOADING);

    	        	// broadcast error
    	        	broadcastError(filename, null);
    	        }
    	        else
    	        {
    	        	debugLog(SELF_NAME, "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled);

	    			// check for a saved playlist passing max age param in millisecs
	    			final Playlist playlist = loadPlaylist(filename, maxAge);
	    			
	    			// bail if cancelled
	    			if ((cancelled == true) || (playlistSerializer != null && playlistSerializer.isCancelled()) || 
	    					(playlistBuilder != null && playlistBuilder.isCancelled() == true))
	    			{
	    				// Any one of three flags makes the load report a cancel, even if a
	    				// playlist was read: the service flag, the serializer's flag, or the flag
	    				// of a builder left from an earlier expand.
	    				setStatus(CacheStatus.CANCELLED_LOADING);
	
	    				// broadcast error
	    				broadcastError(filename, null);
	    			}
	    			else if (playlist != null)
	    			{ 
	    				broadcastLoaded(filename, playlist);
	    			}
	    			else 
	    			{
	    				// The status here is whatever loadPlaylist set, such as STALE, NOT_FOUND
	    				// or ERROR_LOADING, and it is sent as EXTRA_STATUS.
	    				broadcastNotLoaded(filename);
	    			}
    	        }
        	}
        	else if (ACTION_EXPAND_PLAYLIST.equals(action))
        	{

        		// set status
    	        setStatus(CacheStatus.EXPANDING);    

    	        // get params from intent
	        	final Playlist playlistParam = intent.getParcelableExtra(EXTRA_PLAYLIST);
	        	// The error broadcast carries neither a filename nor an id, because there is no
	        	// playlist to take them from.
	        	if (playlistParam == null)
	        	{
	        		setStatus(CacheStatus.ERROR_EXPANDING);

	        		// broadcast error
	        		broadcastError(null, null);
	        	}
	        	else
	        	{
	        	final String playlistId = playlistParam.getId();     		        	
	        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 	        	
    	        final String filename = intent.getStringExtra(EXTRA_FILENAME); 
	        	// A null filename passes this test. For example, with the extra set to true and no
	        	// filename, saveAfter is true, and savePlaylist then reports ERROR_SAVING after
	        	// the EXPANDED broadcast.
	        	final boolean saveAfter = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        	debugLog(SELF_NAME, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);	
	        	
	        	Playlist expandedPlaylist = null;
	        	
		        // bail if cancelled
		        if (cancelled == true)
		        {
		        	// This branch skips the build, which leaves expandedPlaylist null for the
		        	// checks that follow.
		        	setStatus(CacheStatus.CANCELLED_EXPANDING);
		        	
		        	// broadcast error
		        	broadcastError(null, playlistParam.getId());
		        }	        
	        	else if (playlistParam != null)
	        	{
	    	        Resources resources = getResources();
	    	        if (resources != null)
	    	        {  	        	

	    	        	// The new builder is stored in the field before it is used, so a cancel
	    	        	// that arrives during the build reaches this builder and not an older one.
	    	        	playlistBuilder = new PlaylistBuilder(playlistParam.getId(), playlistParam.getClassName());
	    	        	
				        if (playlistBuilder != null)
				        {	        		
				        	// The four arrays are read in full before building. addTracks receives
				        	// them as parallel arrays.
				        	final String[] files = resources.getStringArray(filesResId);
				        	final String[] titles = resources.getStringArray(titlesResId);
				        	final String[] descriptions = resources.getStringArray(descriptionsResId);
				        	final String[] trackTypes = resources.getStringArray(trackTypesResId);
	
				        	// build expanded playlist with same id and class name as param playlist
				        	expandedPlaylist = playlistBuilder
				        			.setTitle(playlistParam.getTitle())						
				        			.setPlayMode(playlistParam.getPlayMode())
				        			.setDescription(playlistParam.getDescription())						
				        			.setTimestamp(playlistParam.getTimestamp())	
				        			.addTracks(files, titles, descriptions, trackTypes).build();
	
				        	debugLog(SELF_NAME, "playlist ID = " + playlistParam.getId() + ", activityClassName = " + playlistParam.getClassName());
				        	debugLog(SELF_NAME, "mPlaylistBuilder ID = " + playlistBuilder.getId());		        			  
				        	debugLog(SELF_NAME, "expandedPlaylist ID = " + (expandedPlaylist != null ? expandedPlaylist.getId() : null) + ", activityClassName = " + playlistParam.getClassName());
				        }
			        }
		        }

		        // bail if cancelled
		        if ((playlistBuilder != null && playlistBuilder.isCancelled() == true))
		        {
		        	// A builder cancelled during the build takes precedence over any playlist it
		        	// returned.
		        	setStatus(CacheStatus.CANCELLED_EXPANDING);
		        	
		        	// broadcast error
		        	broadcastError(null, playlistId);
		        }	        
	        	else if (expandedPlaylist != null)
	        	{ 
    				// The EXPANDED status and broadcast come before the optional save, so
    				// receivers get the expanded playlist even if the save then fails with
    				// ERROR_SAVING.
    				setStatus(CacheStatus.EXPANDED);
    				
    				broadcastExpanded(expandedPlaylist);
	        		

	    	        // save playlist 
	    			if (saveAfter)
	    			{
	    				savePlaylist(expandedPlaylist, filename);
	    			}
    			}
    			else 
    			{
    				setStatus(CacheStatus.ERROR_EXPANDING);    				

    				// broadcast error
    				broadcastError(null, playlistId);
    			}
	        	}
	        	
        	}
        	else if (ACTION_SAVE_PLAYLIST.equals(action))
        	{
    	        // set status
    	        setStatus(CacheStatus.SAVING);
    	        
    	        // get params from intent
	        	final Playlist playlistParam = intent.getParcelableExtra(EXTRA_PLAYLIST);
	        	// A null playlist or filename is checked inside savePlaylist.
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);    	        

    	        // save playlist 
    			savePlaylist(playlistParam, filename);
        	}
        	else if (ACTION_CANCEL_PLAYLIST_MANAGER.equals(action))
        	{
        		// cancelling is handled in onStartCommand()
        	}
    	}
    }
         
    /**
     * Reads the stored status, not the field. This lets other components call it, and the answer
     * is whatever status was last committed.
     */
    static boolean isExpanding(ContextWrapper desiredContext) 
    {
    	boolean ret = (getStatus(desiredContext) == CacheStatus.EXPANDING);
    	return ret;
    }
    
    /**
     * Also true while the status is EXPANDING.
     */
    static boolean isLoading(ContextWrapper desiredContext) 
    {
    	final CacheStatus curStatus = getStatus(desiredContext);
    	final boolean ret = (curStatus == CacheStatus.LOADING) || (curStatus == CacheStatus.EXPANDING);
    	return ret;
    }
    
    /**
     * Also true while the status is EXPANDING, because an expand can end in a save.
     */
    static boolean isSaving(ContextWrapper desiredContext) 
    {
    	final CacheStatus curStatus = getStatus(desiredContext);
    	final boolean ret = (curStatus == CacheStatus.SAVING) || (curStatus == CacheStatus.EXPANDING);
    	return ret;
    }
    /** 
     * tries to load a saved playlist with the specified key
     */
    private Playlist loadPlaylist(String filename, long maxAge) 
    { 
    	// Returns a non-null playlist only when the read succeeds and the playlist passes the age
    	// check, in which case the status is set to FRESH.
    	Playlist ret = null;
    	
    	debugLog(SELF_NAME, "loadSavedPlaylist: \"" + filename + "\", " + maxAge);	
        debugLog(SELF_NAME, "Checking for playlist: " + filename);
      
    	// create a new Playlist Serializer
    	playlistSerializer = new PlaylistSerializer();
    	
    	if (playlistSerializer != null)
    	{
	    	try 
	        {
				// The time is taken before the read, so the time spent reading does not count
				// toward the playlist's age.
				final long nowMillisecs = System.currentTimeMillis();	// current time			
				
		    	// load playlist
		    	playlistSerializer.load(this, filename);
		       
		    	// A cancelled read yields null without changing the status; the caller reports
		    	// it. A read that failed without throwing yields null and ERROR_LOADING.
		    	if ((!playlistSerializer.isCancelled()) && (playlistSerializer.state != SerializerState.ERROR))
		    	{
		    		debugLog(SELF_NAME, "mPlaylistSerializer ID = " + playlistSerializer.id);
		    		
		    		final long timestamp = playlistSerializer.timestamp;			
					// For example, with maxAge at one day (86400000) and a timestamp two hours
					// old, ageMillisecs is 7200000, so the playlist is fresh. A timestamp in the
					// future gives a negative age, and that is rejected as stale.
					final long ageMillisecs = nowMillisecs - timestamp;
					
					// if caller set a max age pref, check whether the playlist is too old
					boolean  tooOld = ((maxAge > 0L) && 
							((ageMillisecs < 0L) || (ageMillisecs > maxAge)));
					
		            if (tooOld == true)
		            {
		            	debugLog(SELF_NAME, "Playlist deemed stale, age: " + ageMillisecs + "ms, rejected: " + filename);
		            	ret = null;
		            	setStatus(CacheStatus.STALE);
		            }
		            else
		            {
		            
			    		// The Playlist is built from the fields the serializer has just read.
			    		ret = new Playlist(playlistSerializer, this);
		    		
			    		debugLog(SELF_NAME, "playlist ID = " + ret.getId());
			    		
		            	debugLog(SELF_NAME, "Playlist deemed fresh, age: " + ageMillisecs + "ms, loaded: " + filename);
		            	
		            	setStatus(CacheStatus.FRESH);
		            }
		        	
	            }
	            else if (playlistSerializer.state == SerializerState.ERROR)
	            {
	            	setStatus(CacheStatus.ERROR_LOADING);
	            }
		    }                     
	        catch (FileNotFoundException e)
	        {
	        	// This catch must come before the IOException catch, because FileNotFoundException
	        	// is a subclass of IOException.
	        	Log.w(SELF_NAME, "File not found, VAVAVOOM: " + filename);
	        	ret = null;
	        	setStatus(CacheStatus.NOT_FOUND);
	        }                                                                                                                                                                                                                           
	        catch (IOException e)
	        {                                                                                               
	            e.printStackTrace();	                                                                    
	            ret = null;
	        	setStatus(CacheStatus.ERROR_LOADING);
	        }
    	}
    	
    	return ret;
    }
        
    
    /*
     *  get saved status from SharedPreferences
     */
    static CacheStatus getStatus(ContextWrapper desiredContext)
    {
    	// Returns UNKNOWN when the key has never been written.
    	CacheStatus ret;
    	
    	ret = CacheStatus.UNKNOWN;
    	final SharedPreferences prefs = desiredContext.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS))
        {
        	// valueOf throws IllegalArgumentException if the stored string is not a
        	// CacheStatus name.
        	final String statusString = prefs.getString(KEY_STATUS, CacheStatus.UNKNOWN.name());
        	ret = CacheStatus.valueOf(statusString);
			debugLog(SELF_NAME, "got Status from prefs: " + ret);        	
        }
    	
    	return ret;
    }

    /*
     *  save status to SharedPreferences
     */
    private void setStatus(CacheStatus newStatus)
    {
    	// The field feeds the EXTRA_STATUS of later broadcasts. The preference feeds the static
    	// checks.
    	status = newStatus;
    	
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null)
	        {
	        	editor.putString(KEY_STATUS, newStatus.name());
	        	// commit writes synchronously, so a getStatus call made right after this returns
	        	// sees the new value.
	        	editor.commit();
	       }
        }    	
    }
    
    private void broadcastLoaded(final String filename, final Playlist playlist) 
    {
        debugLog(SELF_NAME, "broadcastLoaded(), status: " + status);
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            
            sendBroadcast(intent);
        }
        
    }
             
    private void broadcastNotLoaded(final String filename) 
    {
        debugLog(SELF_NAME, "broadcastNotLoaded(), status: " + status);
        
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, and receivers can turn it back with
        // CacheStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        
        sendBroadcast(intent);
    }
        
    private void broadcastExpanded(Playlist playlist) 
    {
        debugLog(SELF_NAME, "broadcastExpanded(), status: " + status);
        
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            
            sendBroadcast(intent);
        }
        
    }
    
    private void savePlaylist(final Playlist playlist, final String filename) 
    {
        
        debugLog(SELF_NAME, "savePlaylist(), filename: " + filename);
        debugLog(SELF_NAME, "playlist: " + playlist);
        
        // With a null playlist or a null or empty filename, nothing is written. The error
        // broadcast omits the filename when it is null.
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
        	setStatus(CacheStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        }
        else 
        {        	
	        // set status
	        setStatus(CacheStatus.SAVING);
	    	
	        debugLog(SELF_NAME, "Saving playlist to: \"" + filename + "\"");

	    	// create a new Playlist Serializer for the playlist
	    	playlistSerializer = new PlaylistSerializer(playlist);
	    	
    		final String playlistId = playlist.getId();
    		debugLog(SELF_NAME, "playlist ID = " + playlistId);		        			        	

    		debugLog(SELF_NAME, "mPlaylistSerializer ID = " + playlistSerializer.id);    	
	        
	        try
	        {
	        // save the playlist
        	if (playlistSerializer != null)
        	{ 
		    	// The serializer state goes from RUNNING to DONE on success, or to ERROR when the
		    	// write throws.
		    	playlistSerializer.state = SerializerState.RUNNING;
		    	
		        FileOutputStream fos = null;
		        DataOutputStream dataOutputStream = null;
		        try 
		        {
		            // MODE_PRIVATE replaces any existing file of the same name in the app's
		            // internal storage.
		            fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
		            dataOutputStream = new DataOutputStream(new BufferedOutputStream(fos));
		            playlistSerializer.save(dataOutputStream);
		            playlistSerializer.state = SerializerState.DONE;
		        }
		    	catch (IOException e)
		        { 
		        	// The exception is rethrown after the state is marked, so the outer catch
		        	// reports ERROR_SAVING.
		        	playlistSerializer.state = SerializerState.ERROR;		    			
					throw e;
		        }	    	
		        finally	 
		        {
		        	try  
		        	{
			            if (dataOutputStream != null)
			            {
			            	try
			            	{
			            		// The flush pushes buffered bytes to the file. A flush failure
			            		// goes to the outer catch just as a write failure does.
			            		dataOutputStream.flush();
			            	}
			            	finally
			            	{
			            		// Closing the DataOutputStream also closes the wrapped
			            		// FileOutputStream, after a failed flush too.
			            		dataOutputStream.close();
			            	}
			            }
		        	}
			    	catch (IOException e)
			        { 
						throw e;
			        }	    	
		        } 
		           
		        // The status becomes SAVED only when the write, flush and close all succeed.
		        setStatus(CacheStatus.SAVED); 
		        // broadcast success
		        broadcastSaved(filename);	
		    }                                
	        }
	        catch (IOException e)
	        {
	        	// This catch handles failures from opening, writing, flushing or closing the file.
	        	e.printStackTrace();

	        	setStatus(CacheStatus.ERROR_SAVING);
	        	broadcastError(filename, null);
	        }
        }
    }
       
    
    private void broadcastSaved(final String filename) 
    {
        debugLog(SELF_NAME, "broadcastSaved(), status: " + status);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        
        sendBroadcast(intent);
    }
    
    private void broadcastError(final String filename, final String playlistId) 
    {
        debugLog(SELF_NAME, "broadcastError(), status: " + status);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name tells receivers which step failed or was cancelled.
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        sendBroadcast(intent);
    }
    
    // debug output; produces no log
    private static void debugLog(final String tag, final String message)
    {
    }
    

}

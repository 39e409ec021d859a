/*
 * Shows a preference screen for the default playback mode. The static getDefaultPlayMode reads the
 * stored mode name from the default SharedPreferences and falls back to STREAM. While the screen
 * is visible, the activity listens for preference changes and keeps each list preference's summary
 * set to the selected entry. A session is stopped each time the activity stops.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	private static final String PREFERENCE_KEY_DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	public static PlaybackMode getDefaultPlayMode(final Context context)  
	{	
		PlaybackMode ret = PlaybackMode.STREAM;
	
		SharedPreferences settings	= PreferenceManager.getDefaultSharedPreferences(context);
	    if (settings != null)
	    {     
			String playModeString = settings.getString(PREFERENCE_KEY_DEFAULT_PLAY_MODE, PlaybackMode.STREAM.name());   	
			// valueOf throws IllegalArgumentException if the stored string is not a PlaybackMode
			// name.
			ret = PlaybackMode.valueOf(playModeString);
	    }
	    
	    return ret;
	}
    
	 private ListPreference playModePreference;
	 
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.podcast_prefs);
        			
		ActionBar ab = getSupportActionBar();
		if(ab != null)
		{
			ActivityHelper.configureHomeButton(ab, true);
			ActivityHelper.setActionBarTitle(ab, getString(R.string.app_name));			
			ab.setHomeButtonEnabled(false); 
		}
		
	
		// The cast needs the preference with this key in podcast_prefs to be declared as a
		// ListPreference.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference(PREFERENCE_KEY_DEFAULT_PLAY_MODE); 
	 }

   @Override
   protected void onResume() 
   {
       super.onResume();

       // Sets the summary once on each resume, so it is correct before any change is made. After
       // that the listener keeps it current.
       playModePreference.setSummary(playModePreference.getEntry().toString());

       // Set up a listener whenever a key changes            
       SharedPreferences preferences	= PreferenceManager.getDefaultSharedPreferences(this);
       if (preferences != null)
       {     
           // Registered on every resume and unregistered on pause, so the summary follows changes
           // made while the screen is shown.
           preferences.registerOnSharedPreferenceChangeListener(this);	        	
       }
   }

    @Override
   public void onSharedPreferenceChanged(SharedPreferences preferences, String key) 
    {
         Preference preference = findPreference(key);
         if (preference instanceof ListPreference) 
         {
        	 final ListPreference listPreference = (ListPreference)preference;
        	 
             // Every changed ListPreference on this screen gets its summary refreshed, not only
             // the play-mode one.
             preference.setSummary(listPreference.getEntry());
         }

    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        // Registered again on the next resume.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        // Called on every stop, including when another activity covers this one.
        SessionTracker.stopSession(); 
    }
}

/*
 * Keeps eleven private static component references and a block of static configuration values, all
 * reachable only through the class itself. Four package-private methods walk the references in the
 * same declaration order, binding each non-null one to a block-local variable. None of them
 * assigns a field or returns a value, so any of them can be called at any time, in any order,
 * without changing the registry's state.
 */
package com.mivorio.dev2874.app204972;

/**
 * Holds optional references to application components and a set of static settings.
 */
public final class ServiceRegistry {

	/**
	 * Each reference may be null; every method below checks for null before reading it.
	 */
	private static PrimaryService primaryService;

	private static PlayerFragmentImpl playerFragment;

	private static PlayerActivityImpl playerActivity;

	private static CacheLoader cacheLoader;

	private static DefaultInterstitial interstitial;

	private static SettingsStore settingsStore;

	private static FileReader fileReader;

	private static SessionHandler sessionHandler;

	private static DefaultModel defaultModel;

	private static EventBus eventBus;

	private static TaskQueue taskQueue;
	
	// Services
	
	static void pollServices() {
		
		// Each block binds the reference to a local only when it is non-null; the local's scope
		// ends with the block, so nothing outlives the call.
		if (primaryService != null) {
			PrimaryService current = primaryService;
		}
		
		if (playerFragment != null) {
			PlayerFragmentImpl current = playerFragment;
		}
		
		if (playerActivity != null) {
			PlayerActivityImpl current = playerActivity;
		}
		
		if (cacheLoader != null) {
			CacheLoader current = cacheLoader;
		}
		
		if (interstitial != null) {
			DefaultInterstitial current = interstitial;
		}
		
		if (settingsStore != null) {
			SettingsStore current = settingsStore;
		}
		
		if (fileReader != null) {
			FileReader current = fileReader;
		}
		
		if (sessionHandler != null) {
			SessionHandler current = sessionHandler;
		}
		
		if (defaultModel != null) {
			DefaultModel current = defaultModel;
		}
		
		if (eventBus != null) {
			EventBus current = eventBus;
		}
		
		if (taskQueue != null) {
			TaskQueue current = taskQueue;
		}
	}
	
	/**
	 * Same walk as pollServices, over the same eleven references in the same order, with no field
	 * written.
	 */
	static void refreshServices() {
		
		if (primaryService != null) {
			PrimaryService current = primaryService;
		}
		
		if (playerFragment != null) {
			PlayerFragmentImpl current = playerFragment;
		}
		
		if (playerActivity != null) {
			PlayerActivityImpl current = playerActivity;
		}
		
		if (cacheLoader != null) {
			CacheLoader current = cacheLoader;
		}
		
		if (interstitial != null) {
			DefaultInterstitial current = interstitial;
		}
		
		if (settingsStore != null) {
			SettingsStore current = settingsStore;
		}
		
		if (fileReader != null) {
			FileReader current = fileReader;
		}
		
		if (sessionHandler != null) {
			SessionHandler current = sessionHandler;
		}
		
		if (defaultModel != null) {
			DefaultModel current = defaultModel;
		}
		
		if (eventBus != null) {
			EventBus current = eventBus;
		}
		
		if (taskQueue != null) {
			TaskQueue current = taskQueue;
		}
	}
	
	/**
	 * Same null-checked walk; it throws nothing for null references because each is skipped.
	 */
	static void verifyServices() {
		
		if (primaryService != null) {
			PrimaryService current = primaryService;
		}
		
		if (playerFragment != null) {
			PlayerFragmentImpl current = playerFragment;
		}
		
		if (playerActivity != null) {
			PlayerActivityImpl current = playerActivity;
		}
		
		if (cacheLoader != null) {
			CacheLoader current = cacheLoader;
		}
		
		if (interstitial != null) {
			DefaultInterstitial current = interstitial;
		}
		
		if (settingsStore != null) {
			SettingsStore current = settingsStore;
		}
		
		if (fileReader != null) {
			FileReader current = fileReader;
		}
		
		if (sessionHandler != null) {
			SessionHandler current = sessionHandler;
		}
		
		if (defaultModel != null) {
			DefaultModel current = defaultModel;
		}
		
		if (eventBus != null) {
			EventBus current = eventBus;
		}
		
		if (taskQueue != null) {
			TaskQueue current = taskQueue;
		}
	}
	
	/**
	 * Same null-checked walk as the three methods above.
	 */
	static void syncServices() {
		
		if (primaryService != null) {
			PrimaryService current = primaryService;
		}
		
		if (playerFragment != null) {
			PlayerFragmentImpl current = playerFragment;
		}
		
		if (playerActivity != null) {
			PlayerActivityImpl current = playerActivity;
		}
		
		if (cacheLoader != null) {
			CacheLoader current = cacheLoader;
		}
		
		if (interstitial != null) {
			DefaultInterstitial current = interstitial;
		}
		
		if (settingsStore != null) {
			SettingsStore current = settingsStore;
		}
		
		if (fileReader != null) {
			FileReader current = fileReader;
		}
		
		if (sessionHandler != null) {
			SessionHandler current = sessionHandler;
		}
		
		if (defaultModel != null) {
			DefaultModel current = defaultModel;
		}
		
		if (eventBus != null) {
			EventBus current = eventBus;
		}
		
		if (taskQueue != null) {
			TaskQueue current = taskQueue;
		}
	}
	
	// Configuration
	
	private static final boolean isDebugMode = false;
	
	/**
	 * Compile-time constant, like isDebugMode, so code branching on it is fixed at build time.
	 */
	private static final boolean isTestMode = false;
	
	/**
	 * Most numeric settings start at -1; sampleRate starts at 0 and isEnabled at false.
	 */
	private static int maxRetries = -1;
	
	private static int initialDelay = -1;
	
	private static int timeoutSeconds = -1;
	
	private static int bufferSize = -1;
	
	private static int sampleRate = 0;
	
	private static int layoutId = -1;
	
	private static int iconId = -1;
	
	private static int colorId = -1;
	
	private static int styleId = -1;
	
	private static int menuId = -1;
	
	private static int textId = -1;
	
	private static int priority = -1;
	
	private static int sortOrder = -1;
	
	private static int queueIndex = -1;
	
	private static int volumeLevel = -1;
	
	private static int bitrate = -1;
	
	private static int channelCount = -1;
	
	private static int frameCount = -1;
	
	private static int lengthCount = -1;
	
	private static int offsetValue = -1;
	
	private static int widthPx = -1;
	
	private static int heightPx = -1;
	
	private static boolean isEnabled = false;
	
	/**
	 * Evaluates to 7 either way: max(0, 7) with debug mode off, max(1, 7) with it on.
	 */
	private static final int minSize = Math.max(isDebugMode ? 1 : 0, 7);

	static void placeholder() {
	}

}

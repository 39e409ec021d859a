// Stand-in for the analytics service's session tracker that the screens report their lifecycle to.
// The real service is not available here; every call the app makes is accepted and does nothing.
package com.mivorio.dev2874.app204972;

import android.app.Activity;

final class SessionTracker {
	static void onCreate() {}
	static void onStart(Activity activity) {}
	static void onRestart() {}
	static void onResume(Activity activity) {}
	static void beforePause() {}
	static void onPause() {}
	static void onStop() {}
	static void onDestroy() {}
	static void onBackPressed(Activity activity) {}
	static void trackBack(Activity activity) {}
	static void startTracking() {}
	static void pauseTracking() {}
	static void resumeTracking(Activity activity) {}
	static void startSession(Activity activity) {}
	static void stopSession() {}
	static void endSession() {}
	static void flush() {}
	static void flushEvents() {}
}

// Stand-in for the analytics service's lifecycle tracker that the web screens report to.
// The real service is not available here; every call the app makes is accepted and does nothing.
package com.mivorio.dev2874.app204972;

import android.app.Activity;

final class LifecycleTracker {
	static void onCreate() {}
	static void onStart(Activity activity) {}
	static void onResume(Activity activity) {}
	static void prePause() {}
	static void onPause() {}
	static void onStop() {}
	static void onDestroy() {}
	static void onBackPressed(Activity activity) {}
}

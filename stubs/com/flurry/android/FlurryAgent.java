// Stand-in for the Flurry analytics SDK (outside code): keeps the session and writes the events
// to the log instead of sending them to the analytics server.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;

	public static void enableAppCircle() {
		Log.i(TAG, "AppCircle enabled");
	}

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "session started for " + key);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended for " + apiKey);
		apiKey = null;
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event + (apiKey == null ? " outside a session" : ""));
	}
}

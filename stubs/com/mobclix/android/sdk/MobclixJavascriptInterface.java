// Stand-in for the ad SDK's core (outside code): the ad web view's own state that the page's
// script bridge (window.MOBCLIX) works from: whether the ad shows full screen or expanded, its
// expanded screen, and whether the page may act for the user.
package com.mobclix.android.sdk;

import android.util.Log;

class MobclixJavascriptInterface {
	private static final String TAG = "MobclixJavascriptInterface";

	private final MobclixWebView webview;
	private final boolean fullScreen;
	boolean expanded = false;
	MobclixBrowserActivity.MobclixFullScreen expanderActivity = null;

	MobclixJavascriptInterface(MobclixWebView webview, boolean fullScreen) {
		this.webview = webview;
		this.fullScreen = fullScreen;
	}

	/** The web view itself keeps that its ad shows. */
	void adDidDisplay() {
	}

	/**
	 * Whether the page may do the action (play a video, open a screen) for the user: only once the
	 * ad shows, and in a banner only after the user touched it. A refusal is logged with the error.
	 */
	boolean checkPermissionsForUserInteraction(String action, String error) {
		if (webview.displayed && (fullScreen || expanded || webview.touched)) {
			return true;
		}
		Log.v(TAG, "Not allowed without the user: " + action + " (" + error + ")");
		return false;
	}

	void reset() {
		expanded = false;
		expanderActivity = null;
	}
}

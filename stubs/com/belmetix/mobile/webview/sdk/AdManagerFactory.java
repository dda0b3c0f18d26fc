// Missing part of the ad SDK (outside code): the factory the app uses to get the ad manager.
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class AdManagerFactory {
	/**
	 * Returns the ad manager of the application, creating it on the first call. Each call counts
	 * a launch.
	 */
	public static IAdManager createInstance(Application application) {
		return AdManager.createInstance(application);
	}
}

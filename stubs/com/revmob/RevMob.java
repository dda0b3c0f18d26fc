// Stand-in for the RevMob SDK core (outside code): a session for one app id whose ads are plain
// views and dialogs on the activity, made here instead of fetched from the RevMob server.
package com.revmob;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.revmob.ads.EnvironmentConfig;
import com.revmob.ads.banner.Banner;
import com.revmob.ads.fullscreen.Fullscreen;
import com.revmob.ads.popup.Popup;

public class RevMob {
	private static final String TAG = "RevMob";
	private final String appId;

	private RevMob(String appId) {
		this.appId = appId;
	}

	public static RevMob start(Activity activity, String appId) {
		Log.i(TAG, "session started for " + appId);
		return new RevMob(appId);
	}

	public void printEnvironmentInformation(Activity activity) {
		Log.i(TAG, "app " + appId + ", SDK " + EnvironmentConfig.SDK_NAME + " " + EnvironmentConfig.SDK_VERSION
				+ ", " + Build.MODEL + " on Android " + Build.VERSION.RELEASE);
	}

	public Fullscreen createFullscreen(Activity activity) {
		return new Fullscreen(activity, appId);
	}

	public void showFullscreenAd(Activity activity) {
		createFullscreen(activity).show();
	}

	public Banner createBanner(Activity activity) {
		return new Banner(activity, appId);
	}

	/** Shows the popup that Popup.fetchAdvertisement loaded, once; nothing when none is loaded. */
	public void showPopup(Activity activity) {
		Popup popup = Popup.takeLoaded();
		if (popup != null) {
			popup.show(activity, appId);
		}
	}

	/** The stand-in's ads link nowhere, so this only logs. */
	public void openAdLink(Activity activity) {
		Log.i(TAG, "no ad link to open for " + appId);
	}
}

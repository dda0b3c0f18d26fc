// Stand-in for the RevMob SDK (outside code): a popup ad loaded without a network and shown by
// the session as a plain dialog.
package com.revmob.ads.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.revmob.ads.OnLoadListener;
import com.revmob.ads.RevMobAdsListener;

public class Popup {
	private static Popup loaded;

	public static void fetchAdvertisement(Activity activity, RevMobAdsListener listener, int weightCount,
			int popupsPerDay, OnLoadListener onLoadListener) {
		Log.i("RevMob", "popup loaded (weight count " + weightCount + ", popups per day " + popupsPerDay + ")");
		loaded = new Popup();
		if (listener != null) {
			listener.onRevMobAdReceived();
		}
	}

	/** The loaded popup, which only one show may use. */
	public static Popup takeLoaded() {
		Popup popup = loaded;
		loaded = null;
		return popup;
	}

	public void show(Activity activity, String appId) {
		new AlertDialog.Builder(activity).setMessage("RevMob popup ad " + appId)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}

/*
 * Static facade over one shared RevMob session. startSession stores the session that RevMob.start
 * returns. The fullscreen, popup-show, ad-link and environment calls forward to that session, and
 * do nothing or return null until a session exists. Popup loading skips the session and calls
 * Popup.fetchAdvertisement directly.
 */
package com.revmob;

import android.app.Activity;

import com.revmob.ads.OnLoadListener;
import com.revmob.ads.fullscreen.Fullscreen;
import com.revmob.ads.popup.Popup;

public class RevMobAds {

	/**
	 * Null until startSession runs, and replaced by each later call.
	 */
	private static RevMob session;

	public static void startSession(Activity activity, final String appID) {
		session = RevMob.start(activity, appID);
	}

	public static void printEnvironmentInformation(Activity activity, final String appID) {
		if(session != null) {
			session.printEnvironmentInformation(activity);
		}
	}

	public static Fullscreen createFullscreen(Activity activity) {
		if(session != null) {
			return session.createFullscreen(activity);
		}
		// Reached when no session has been started, so callers must handle null.
		return null;
	}

	public static void showFullscreenAd(Activity activity) {
		if(session != null) {
			session.showFullscreenAd(activity);
		}
	}

	public static void loadPopup(Activity activity, OnLoadListener onLoadListener) {
		loadPopupWithUserAttributes(activity, 0, 0, onLoadListener);
	}

	public static void loadPopupWithUserAttributes(Activity activity, int weightCount, int popupsPerDay, OnLoadListener onLoadListener) {
		// Works even before startSession; the plain loadPopup variant passes zero for both
		// attributes.
		Popup.fetchAdvertisement(activity, null, weightCount, popupsPerDay, onLoadListener);
	}

	public static void showPopup(Activity activity) {
		if(session != null) {
			session.showPopup(activity);
		}
	}
	
	public static void openAdLink(Activity activity) {
		if(session != null) {
			session.openAdLink(activity);
		}
	}
	
}

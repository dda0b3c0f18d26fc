// Stand-in for the legacy AdMob SDK (outside code): an interstitial custom event that mediation
// creates by its class name.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
	void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
			String label, String serverParameter, MediationAdRequest mediationAdRequest);

	void showInterstitial();
}

/*
 * Adapts the AppBrain interstitial to the mediation's custom-event interface:
 * requestInterstitialAd initializes the SDK and reports success right away, without waiting for an
 * ad, and keeps the activity that showInterstitial later hands to the SDK.
 */
package com.dorvaro.ads;

import android.app.Activity;

import com.appbrain.AppBrain;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AppLiftAd  implements CustomEventInterstitial {
	private Activity activity;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest) {
		

		// The request starts the SDK; the ad is shown when the mediation calls showInterstitial.
		this.activity = activity;
		AppBrain.initApp(activity);
		interstitialListener.onReceivedAd();
	}

	@Override
	public void showInterstitial() {
		// Uses the activity stored by the latest requestInterstitialAd; before any request it is
		// still null.
		AppBrain.getAds().showInterstitial(activity);
	}
}

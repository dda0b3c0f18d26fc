package com.dorvaro.ads;

import android.app.Activity;

import com.appbrain.AppBrain;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AppLiftAd  implements CustomEventInterstitial {
	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest) {
		

		// The ad is shown during the request itself, so showInterstitial has nothing left to do.
		AppBrain.initApp(activity);
		AppBrain.getAds().showInterstitial(activity);
	}

	@Override
	public void showInterstitial() {
	}
}

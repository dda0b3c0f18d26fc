package com.dorvaro.ads;

import android.app.Activity;

import com.Leadbolt.AdController;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dorvaro.talkingmarkhorsefree.Config;

public class LeadboltAd implements CustomEventInterstitial {
	private AdController myLeadboltAd;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// The SDK shows its ad as it loads it, so the ad is loaded when the mediation calls
		// showInterstitial.
		myLeadboltAd = new AdController(activity, Config.LEADBOLT_ID);
		interstitialListener.onReceivedAd();
		
	}

	@Override
	public void showInterstitial() {
		myLeadboltAd.loadAd();
	}

}

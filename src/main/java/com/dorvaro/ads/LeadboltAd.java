package com.dorvaro.ads;

import android.app.Activity;

import com.Leadbolt.AdController;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dorvaro.talkingmarkhorsefree.Config;

public class LeadboltAd implements CustomEventInterstitial {

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// The ad is loaded during the request. showInterstitial does nothing.
		AdController myLeadboltAd = new AdController(activity, Config.LEADBOLT_ID);
		myLeadboltAd.loadAd();
		
	}

	@Override
	public void showInterstitial() {

	}

}

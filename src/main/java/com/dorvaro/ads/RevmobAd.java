package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.revmob.RevMobAds;

public class RevmobAd implements CustomEventInterstitial {
	private Activity activity;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// A NullPointerException from either call is swallowed. The session is started again on
		// every request, and the ad is shown when the mediation calls showInterstitial.
		this.activity = activity;
		try {
            RevMobAds.startSession(activity, Config.REVMOB_ID);
            interstitialListener.onReceivedAd();
		} catch (NullPointerException e) {
			
		}

	}

	@Override
	public void showInterstitial() {
		try {
            RevMobAds.showFullscreenAd(activity);
		} catch (NullPointerException e) {
			
		}
	}

}

package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;

public class MobclixAd implements CustomEventInterstitial {
	private MobclixFullScreenAdView ad;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// A NullPointerException is swallowed so a failed ad does not crash the host. Other
		// exceptions still propagate. The SDK requests its ad as it displays it, so that happens
		// when the mediation calls showInterstitial.
		try {
			ad = new MobclixFullScreenAdView(activity);
			interstitialListener.onReceivedAd();
		} catch (NullPointerException e) {
			
		}
		
	}

	@Override
	public void showInterstitial() {
		try {
			ad.requestAndDisplayAd();
		} catch (NullPointerException e) {
			
		}
	}

}

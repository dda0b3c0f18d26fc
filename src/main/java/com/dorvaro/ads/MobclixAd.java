package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;

public class MobclixAd implements CustomEventInterstitial {

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// A NullPointerException is swallowed so a failed ad does not crash the host. Other
		// exceptions still propagate.
		try {
			MobclixFullScreenAdView ad = new MobclixFullScreenAdView(activity);
			ad.requestAndDisplayAd();
		} catch (NullPointerException e) {
			
		}
		
	}

	@Override
	public void showInterstitial() {

	}

}

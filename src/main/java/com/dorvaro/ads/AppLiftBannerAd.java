package com.dorvaro.ads;

import android.app.Activity;

import com.appbrain.AppBrainBanner;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AppLiftBannerAd implements CustomEventBanner{

	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest) {
	    // The banner goes to the mediation, which shows it in place of its previous one.
		AppBrainBanner ad = new AppBrainBanner(activity);
        ad.requestAd();
		bannerListener.onReceivedAd(ad);

	}

}

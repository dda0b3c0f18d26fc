package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.revmob.RevMob;
import com.revmob.ads.banner.Banner;

public class RevmobBannerAd implements CustomEventBanner{

	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest) {
		// Starts a session on each request. The banner goes to the mediation, which shows it in
		// place of its previous one.
		RevMob revmob = RevMob.start(activity, Config.REVMOB_ID );

	    Banner banner = revmob.createBanner(activity);
	    bannerListener.onReceivedAd(banner);

	}

}

package com.dorvaro.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.dorvaro.talkingmarkhorsefree.R;

public class AppLiftBannerAd implements CustomEventBanner{

	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest) {
	    // The activity must contain a LinearLayout with id mainLayout. Each request adds another
	    // banner to it.
	    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.mainLayout);
		AppBrainBanner ad = new AppBrainBanner(activity);
		layout.addView(ad);
        ad.requestAd();

	}

}

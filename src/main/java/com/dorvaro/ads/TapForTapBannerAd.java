package com.dorvaro.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.dorvaro.talkingmarkhorsefree.R;
import com.tapfortap.AdView;
import com.tapfortap.TapForTap;

public class TapForTapBannerAd implements CustomEventBanner{

	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest) {
		String appid = Config.TAPFORTAP_ID;
		// The app must be initialized before the AdView is created.
		TapForTap.initialize(activity, appid);
	    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.mainLayout);
	    final AdView ad = new AdView(activity);
	    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;
	    // 320x50 banner scaled to the screen width
	    int height = (int) (50.0 * (width / 320.0));
	    ad.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	    // The activity must contain a LinearLayout with id mainLayout. Each request adds another
	    // banner to it.
	    layout.addView(ad);
	    ad.loadAds();
	}

}

package com.dorvaro.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.tapfortap.AdView;
import com.tapfortap.TapForTap;

public class TapForTapBannerAd implements CustomEventBanner{

	@Override
	public void requestBannerAd(final CustomEventBannerListener bannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest) {
		String appid = Config.TAPFORTAP_ID;
		// The app must be initialized before the AdView is created.
		TapForTap.initialize(activity, appid);
	    final AdView ad = new AdView(activity);
	    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;
	    // 320x50 banner scaled to the screen width
	    int height = (int) (50.0 * (width / 320.0));
	    ad.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	    // The view fills only once it is on screen, so it goes to the mediation at once, which
	    // shows it in place of its previous one; a fill that fails is reported to it.
	    ad.setListener(new AdView.AdViewListener() {
	        @Override
	        public void onReceiveAd() {
	        }

	        @Override
	        public void onFailToReceiveAd(String error) {
	            bannerListener.onFailedToReceiveAd();
	        }

	        @Override
	        public void onTapAd() {
	        }
	    });
	    bannerListener.onReceivedAd(ad);
	    ad.loadAds();
	}

}

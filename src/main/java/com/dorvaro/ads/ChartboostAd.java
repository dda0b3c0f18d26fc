package com.dorvaro.ads;

import android.app.Activity;

import com.chartboost.sdk.ChartBoost;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dorvaro.talkingmarkhorsefree.Config;

public class ChartboostAd implements CustomEventInterstitial {
	private ChartBoost cb;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
        // The app id and signature are set before install(), and the interstitial is shown when
        // the mediation calls showInterstitial. Keep this order.
        cb = ChartBoost.getSharedChartBoost(activity);
        cb.setAppId(Config.CHARTBOOST_APPID);
        cb.setAppSignature(Config.CHARTBOOST_APPSIGNATURE);
        cb.install();
        interstitialListener.onReceivedAd();
	}

	@Override
	public void showInterstitial() {
        cb.showInterstitial();
	}

}

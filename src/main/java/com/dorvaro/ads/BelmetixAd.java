package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;

public class BelmetixAd implements CustomEventInterstitial {
	private IAdManager adManager;
	private IAdConfig adConfig;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
        // The manager is created from the Application, not the Activity. Registration is turned on
        // and set to run at launch before showAd, which waits for the mediation's showInterstitial.
        adManager = AdManagerFactory.createInstance(activity.getApplication());
        adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        interstitialListener.onReceivedAd();

	}

	@Override
	public void showInterstitial() {
        adManager.showAd(adConfig);
	}

}

package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;

public class BelmetixAd implements CustomEventInterstitial {

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
        // The manager is created from the Application, not the Activity. Registration is turned on
        // and set to run at launch before showAd.
        IAdManager adManager = AdManagerFactory.createInstance(activity.getApplication());
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        adManager.showAd(adConfig);

	}

	@Override
	public void showInterstitial() {

	}

}

package com.dorvaro.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.talsavia.DialogAd;

public class TalsaViaAd implements CustomEventInterstitial {
	private DialogAd myDialogAd;

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest) {
		// A NullPointerException is swallowed so a failed dialog does not crash the host. The SDK
		// fetches its ad as it shows it, so the dialog is shown when the mediation calls
		// showInterstitial.
		try {
			myDialogAd = new DialogAd(activity, Config.TALSAVIA_ID);
			interstitialListener.onReceivedAd();
		} catch (NullPointerException e) {
			
		}

	}

	@Override
	public void showInterstitial() {
		try {
			myDialogAd.showDialog();
		} catch (NullPointerException e) {
			
		}
	}

}

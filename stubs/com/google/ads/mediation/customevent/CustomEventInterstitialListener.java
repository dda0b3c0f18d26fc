// Stand-in for the legacy AdMob SDK (outside code): mediation's side of an interstitial custom
// event.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
	/** The custom event has its interstitial: mediation may call its showInterstitial. */
	void onReceivedAd();
}

// Stand-in for the legacy AdMob SDK (outside code): a banner custom event that mediation creates
// by its class name.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest);
}

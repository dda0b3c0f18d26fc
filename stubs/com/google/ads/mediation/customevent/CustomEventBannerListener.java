// Stand-in for the legacy AdMob SDK (outside code): mediation's side of a banner custom event.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	/** The custom event has its banner: mediation shows the view in its own. */
	void onReceivedAd(View view);

	/** The custom event has no banner to give. */
	void onFailedToReceiveAd();
}

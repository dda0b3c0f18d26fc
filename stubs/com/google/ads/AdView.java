// Stand-in for the legacy AdMob SDK (outside code): a banner view that loads through AdLoader.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final AdLoader loader = new AdLoader(this);

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public boolean isReady() {
		return loader.ready;
	}

	public void loadAd(AdRequest request) {
		loader.load(request);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}
}

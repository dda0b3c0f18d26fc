// Stand-in for the legacy AdMob SDK (outside code): serves nothing from a network; a load is
// reported to the listener on the main thread, as the SDK does once its request returns.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Ad ad;
	AdListener listener;
	boolean ready;

	AdLoader(Ad ad) {
		this.ad = ad;
	}

	void load(AdRequest request) {
		ready = false;
		MAIN.post(new Runnable() {
			public void run() {
				ready = true;
				loaded();
				if (listener != null) {
					listener.onReceiveAd(ad);
				}
			}
		});
	}

	void loaded() {
	}
}

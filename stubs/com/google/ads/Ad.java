// Stand-in for the legacy AdMob SDK (outside code): an ad that loads and reports to its listener.
package com.google.ads;

public interface Ad {
	boolean isReady();

	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}

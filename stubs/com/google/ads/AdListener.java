// Stand-in for the legacy AdMob SDK (outside code): the callbacks an ad reports to.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}

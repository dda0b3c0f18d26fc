// Stand-in for the ad SDK's core (outside code): what a banner view tells the app.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	/** A mobclix:// link in the ad was followed; the text after the prefix, decoded. */
	void onCustomAdTouchThrough(MobclixAdView adView, String text);
}

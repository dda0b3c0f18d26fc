package com.mobclix.android.sdk;

/*
 * MobclixFullScreenAdViewListener is an interface class for interacting with the states of
 * the MobclixFullScreenAdView. The methods will be called upon receiving the
 * various messages of the ad:
 *
 *     onFinishLoad is called when an ad has finished loading.
 *
 *     onFailedLoad is called when there's an error with loading an ad. Errors
 *           are returned as an integer error code.
 *
 *     onPresentAd is called when an ad is presented.
 *
 *     onDismissAd is called when an ad is dismissed.
 *
 * keywords() and query() supply the keywords and the query string used for
 * the ad content.
 */
public interface MobclixFullScreenAdViewListener {
	/**
	 * These are errorCode values passed to onFailedLoad(). Listeners compare them by value, so
	 * each constant must keep a distinct number. UNKNOWN_ERROR is zero and the other codes are
	 * negative.
	 */
	public static final int UNKNOWN_ERROR = 0;
	public static final int UNAVAILABLE = -503;
	/**
	 * This code is reported instead of an ad when the requested ad size is disabled, so a listener
	 * can tell it apart from a general unavailability.
	 */
	public static final int ADSIZE_DISABLED  = -999999;
	
	/**
	 * Triggered after an ad finishes downloading/loading.
	 * @param  adView  The associated MobclixFullScreenAdView
	 */
	public void onFinishLoad(MobclixFullScreenAdView adView);
	
	/**
	 * Triggered when an Ad fails to download.
	 * @param  adView     The associated MobclixFullScreenAdView
	 * @param  errorCode  The error code
	 */
	public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode);

	/**
	 * Triggered when the ad is presented.
	 * @param  adView  The associated MobclixFullScreenAdView
	 */
	public void onPresentAd(MobclixFullScreenAdView adView);

	/**
	 * Triggered when the ad is dismissed.
	 * @param  adView  The associated MobclixFullScreenAdView
	 */
	public void onDismissAd(MobclixFullScreenAdView adView);
	
	/**
	 * @return  a URL-encoded query string
	 */
	public String query();
	
	/**
	 * Keywords for content filtering - ex:  'titanium-orange-yellow-explosives-cars'.
	 * Use this for simple content filtering (if necessary).
	 * @return a simply separated list of keywords
	 */
	public String keywords();
	

}

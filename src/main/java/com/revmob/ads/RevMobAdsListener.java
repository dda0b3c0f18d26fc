package com.revmob.ads;

/**
 * Callbacks an ad reports through: whether the endpoint sent an ad or not, and later its click or
 * dismissal.
 */
public interface RevMobAdsListener {
	
	/**
	 * This function will be called when the ad didn't receive an ad to show from our endpoint.
	 */
	public void onRevMobAdNotReceived(String message);
	
	/**
	 * This function will be called when the ad receives an ad to show from our endpoint.
	 */
	public void onRevMobAdReceived();
	
	/**
	 * This function will be called when the ad is dismissed.
	 */
	public void onRevMobAdDismiss();
	
	/**
	 * This function will be called when the ad is clicked.
	 */
	public void onRevMobAdClicked();
	
}

package com.belmetix.mobile.webview.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * This interface contains public data types and APIs exposed by the Belmetix
 * SDK.
 * 
 */
public interface IAdManager {
	/** Used for activity result notifications. */
	public static final int SHOW_AD_REQUEST = 1;
	
	/** Defines different modes of operation for ad registration. */
	public enum RegistrationMode {
		/**
		 * AdManager schedules registration about two seconds after this mode is set.
		 */
		RegistrationAtLaunch,
		/**
		 * Registration is shown when the launch count falls on the configured interval.
		 */
		RegistrationAfterIntervalInLaunches,
		/**
		 * Any mode other than the two launch modes makes showAd start an activity at once, without
		 * the delay.
		 */
		RegistrationAdHoc
	};

	/**
	 * Clear previously stored registration data.
	 */
	public void clearRegistrationStorage();

	/**
	 * In AdManager this returns a new default configuration and replaces the current one.
	 */
	public IAdConfig getAdConfig();

	/**
	 * Returns the previously stored registration data for the specified field.
	 *
	 * @param key A valid registration data field name.
	 * @return A String containing a value for the specified field name, or null
	 *   if it has no assigned value.
	 */
	public String getRegistrationData(String key);

	/**
	 * Gets the interval between displaying registration ads. An interval value
	 * of 0 indicates that registration ads should be displayed on every launch.
	 * 
	 * @return The interval in launches between displaying registration ads.
	 */
	public int getRegistrationInterval();
	
	/**
	 * Gets the mode of operation for registration.
	 * 
	 * @return The modes of operation for registration.
	 */
	public RegistrationMode getRegistrationMode();

	/**
	 * Returns the current Belmetix SDK's version code.
	 * 
	 * @return a String containing the Belmetix SDK's current version code.
	 */
	public String getSdkVersionCode();

	/**
	 * Returns the current Belmetix SDK's version name.
	 * 
	 * @return a String containing the Belmetix SDK's current version name.
	 */
	public String getSdkVersionName();

	/**
	 * Checks whether valid registration data has previously been saved.
	 * 
	 * @return true if valid registration data has previously been saved;
	 *   otherwise, false.
	 */
	public boolean hasValidRegistrationData();

	
	/**
	 * Determines whenther or not we have been initialized.
	 * @return true if we are initialized; otherwise, false.
	 */
	public boolean isInitialized();

	/**
	 * Verifies whether ad-registration is required.
	 * 
	 * @return true if ad-registration is required; otherwise, false.
	 */
	public boolean isRegistrationRequired();
	
	/**
	 * Checks whether activity is displaying multiple ads vs. single add.
	 * 
	 * @return true if activity is displaying multiple ads; otherwise, false if
	 *   activity is displaying single ad.
	 */	
	public boolean isShowingMultiAdView();

	/**
	 * Persists the configuration, and for launch-based modes may schedule registration with no
	 * Activity, started in a new task.
	 */
	public void setAdConfig(IAdConfig adConfig);

	/**
	 * The activity receives the result with SHOW_AD_REQUEST; it may be null.
	 */
	public void setAdConfig(IAdConfig adConfig, Activity activity);

	/**
	 * Set the allow Read Device flag from the app side to determine whether or not
	 * the SDK will have access to the DeviceID, Network, etc. information.
	 * A value of true will allow the SDK read access, while a value of false 
	 * does not allow the SDK to access to it.
	 * 
	 * @param allowReadDeviceData 
	 */
	public void setAllowReadDeviceData(boolean allowReadDeviceData);

	/**
	 * Sets the default locale. The value is saved to persistent memory. Locale
	 * is stored in the form language code_country code. For example, English in
	 * the United States is stored as en_US.
	 * 
	 * @param defaultLocale
	 *            The default locale.
	 */
	public void setDefaultLocale(String defaultLocale);

	/**
	 * Returns true only when the field is a registration field and the value passes its
	 * validations.
	 */
	public boolean setRegistrationData(String field, String value);

	/**
	 * Returns false for empty input, an unknown field or a failed validation, though passing
	 * entries are still stored.
	 */
	public boolean setRegistrationData(Map<String, String> data);

	/**
	 * Sets the interval between displaying registration ads. An interval value
	 * of 0 indicates that registration ads should be displayed on every launch.
	 * 
	 * @param interval
	 *            The interval in launches between displaying registration ads.
	 */
	public void setRegistrationInterval(int interval);

	/**
	 * Sets the mode of operation for registration.
	 * 
	 * @param mode
	 *            The modes of operation for registration.
	 */
	public void setRegistrationMode(RegistrationMode mode);

	/**
	 * Besides storing the mode, this may schedule a registration screen for the given activity.
	 */
	public void setRegistrationMode(RegistrationMode mode, Activity activity);

	/**
	 * Sets whether ad-registration is required.
	 * 
	 * @param required Indicates whether ad-registration is required.
	 */
	public void setRegistrationRequired(boolean required);
	
	/**
	 * Sets whether activity is displaying multiple ads vs. single add.
	 * 
	 * @param showingMultiAds Indicates whether activity is displaying multiple
	 *   ads (true) or not (false).
	 */
	public void setShowingMultiAdView(boolean showingMultiAds);
	
	/**
	 * Shows a Belmetix ad immediately, regardless of what previous launch
	 * interval was set.
	 */
	public void showAd();
	
	/**
	 * Shows a Belmetix ad immediately, regardless of what previous launch
	 * interval was set.
	 * @param activity The Activity context.
	 */
	public void showAd(Activity activity);

	/**
	 * Shows an ad using the given ad configuration, which is also saved to
	 * persistent storage.
	 * @param adConfig The new ad configuration.
	 */
	public void showAd(IAdConfig adConfig);

	/**
	 * A null adConfig is rejected with IllegalArgumentException, and the configuration is saved
	 * before the ad decision.
	 */
	public void showAd(IAdConfig adConfig, Activity activity);

	/**
	 * Start a multi-offer activity.
	 */
	public void startMultiOfferActivity();

	/**
	 * Start a multi-offer activity.
	 * @param activity The context to use in the startActivityForResult
	 * call-back.
	 */
	public void startMultiOfferActivity(Activity activity);
	
	/**
	 * Start a registration activity.
	 */
	public void startRegistrationActivity();

	/**
	 * Start a registration activity.
	 * @param activity The context to use in the startActivityForResult
	 * call-back.
	 */
	public void startRegistrationActivity(Activity activity);
}

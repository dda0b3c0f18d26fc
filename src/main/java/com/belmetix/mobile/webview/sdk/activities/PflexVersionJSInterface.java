package com.belmetix.mobile.webview.sdk.activities;

import android.os.Build;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

/**
 * Version and locale data for the page. Every method except getOsVersion goes through the
 * activity, passing the application context.
 */
class PflexVersionJSInterface implements IPflexJSInterface {

	private BaseActivity baseActivity = null;
	
	protected PflexVersionJSInterface(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
		
	public String getAppName() {
		return this.baseActivity.getAppName(this.baseActivity.getApplicationContext());
	}

	public String getAppVersionCode() {
		return this.baseActivity.getAppVersionCode(this.baseActivity.getApplicationContext());
	}

	public String getAppVersionName() {
		return this.baseActivity.getAppVersionName(this.baseActivity.getApplicationContext());
	}

	/**
	 * This method will return the current locale of the device
	 * 
	 * @return Returns the device locale
	 */
	public String getLocale() {
		return this.baseActivity.getLocale(this.baseActivity.getApplicationContext());
	}

	public String getNativeVersionConfig() {
		return this.baseActivity.getNativeVersionConfig(this.baseActivity.getApplicationContext());
	}

	public String getOsVersion() {
		// RELEASE is the user-visible version string, such as "4.0.3", unlike the integer returned
		// by getOsVersionCode.
		return Build.VERSION.RELEASE;
	}

	public int getOsVersionCode() {
		return this.baseActivity.getOsVersionCode(this.baseActivity.getApplicationContext());
	}

	/**
	 * This method will return the current postal code for the device
	 * 
	 * @return Returns the postal code
	 */
	public String getPostalCode() {
		return this.baseActivity.getPostalCode();
	}

	public String getUserAgent() {
		return this.baseActivity.getUserAgent(this.baseActivity.getApplicationContext());
	}

}

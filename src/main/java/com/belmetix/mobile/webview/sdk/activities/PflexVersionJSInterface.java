/*
 * Returns app, OS, locale, postal code and user agent details to page JavaScript. Most methods ask
 * BaseActivity and pass it the application context. getOsVersion reads Build.VERSION.RELEASE
 * directly, and getPostalCode takes no context.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

class PflexVersionJSInterface implements IPflexJSInterface {

	/**
	 * Set once by the constructor; every method except getOsVersion depends on it.
	 */
	private BaseActivity baseActivity = null;
	
	protected PflexVersionJSInterface(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
		
	@JavascriptInterface
	public String getAppName() {
		return this.baseActivity.getAppName(this.baseActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getAppVersionCode() {
		return this.baseActivity.getAppVersionCode(this.baseActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getAppVersionName() {
		return this.baseActivity.getAppVersionName(this.baseActivity.getApplicationContext());
	}

	/**
	 * This method will return the current locale of the device
	 * 
	 * @return Returns the device locale
	 */
	@JavascriptInterface
	public String getLocale() {
		// Delegates to the activity, whereas PflexJSInterface.getLocale returns
		// Locale.getDefault().getLanguage() itself.
		return this.baseActivity.getLocale(this.baseActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getNativeVersionConfig() {
		return this.baseActivity.getNativeVersionConfig(this.baseActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getOsVersion() {
		// Gives the release name as a String, while getOsVersionCode below returns an int supplied
		// by the activity.
		return Build.VERSION.RELEASE;
	}

	@JavascriptInterface
	public int getOsVersionCode() {
		return this.baseActivity.getOsVersionCode(this.baseActivity.getApplicationContext());
	}

	/**
	 * This method will return the current postal code for the device
	 * 
	 * @return Returns the postal code
	 */
	@JavascriptInterface
	public String getPostalCode() {
		return this.baseActivity.getPostalCode();
	}

	@JavascriptInterface
	public String getUserAgent() {
		return this.baseActivity.getUserAgent(this.baseActivity.getApplicationContext());
	}

}

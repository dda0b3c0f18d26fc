/*
 * Exposes device and screen facts to page JavaScript: each @JavascriptInterface method becomes
 * callable from the WebView and forwards to DeviceHelper or to the hosting BaseActivity, returning
 * the value unchanged.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.webkit.JavascriptInterface;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.DeviceHelper;

class PflexDeviceJSInterface implements IPflexJSInterface {

	/**
	 * Set once by the constructor and used by every method, so all calls reach the device data
	 * through this activity.
	 */
	private BaseActivity baseActivity = null;
	
	protected PflexDeviceJSInterface(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
	
	@JavascriptInterface
	public String getAllDeviceData() {
		// Only this method passes the application context; the screen methods hand DeviceHelper
		// the activity itself.
		return DeviceHelper.getAllDeviceData(this.baseActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getDeviceConfig() {
		return DeviceHelper.getDeviceConfig(this.baseActivity);
	}

	@JavascriptInterface
	public String getDeviceData(String dataKey) {
		// Lookup by key is left to the activity rather than DeviceHelper.
		return this.baseActivity.getDeviceData(dataKey);
	}

	@JavascriptInterface
	public int getScreenDensity() {
		return DeviceHelper.getScreenDensity(this.baseActivity);
	}

	@JavascriptInterface
	public int getScreenHeight() {
		return DeviceHelper.getScreenHeight(this.baseActivity);
	}

	@JavascriptInterface
	public int getScreenOrientation() {
		return DeviceHelper.getScreenOrientation(this.baseActivity);
	}

	@JavascriptInterface
	public int getScreenSize() {
		return DeviceHelper.getScreenSize(this.baseActivity);
	}
	
	@JavascriptInterface
	public int getScreenWidth() {
		return DeviceHelper.getScreenWidth(this.baseActivity);
	}
	
}
